/*
 * Stand-in for the Adobe common logger (outside code that can't be had): loggers that write to
 * android.util.Log, formatting their arguments as String.format does.
 */
package com.adobe.android.common.log;

import android.util.Log;

public final class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public static final class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        private static String format(String message, Object... args) {
            return args.length == 0 ? message : String.format(message, args);
        }

        public void log(String message, Object... args) {
            Log.d(tag, format(message, args));
        }

        public void verbose(String message, Object... args) {
            Log.v(tag, format(message, args));
        }

        public void info(String message, Object... args) {
            Log.i(tag, format(message, args));
        }

        public void warn(String message, Object... args) {
            Log.w(tag, format(message, args));
        }

        public void error(String message, Object... args) {
            Log.e(tag, format(message, args));
        }
    }
}
