/*
 * Stand-in for the Adobe image editor's package check (outside code that can't be had): the
 * editor is standalone only when it runs as its own app, never when a host app embeds it.
 */
package com.adobe.creativesdk.aviary.internal.utils;

import android.content.Context;

public final class PackageManagerUtils {
    private PackageManagerUtils() {
    }

    public static boolean isStandalone(Context context) {
        return context.getPackageName().equals("com.adobe.creativesdk.aviary");
    }
}
