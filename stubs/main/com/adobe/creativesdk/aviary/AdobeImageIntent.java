/*
 * Stand-in for the Adobe image editor's intent builder. The editor itself is a host program that
 * is not rebuilt here: the builder makes the intent it would receive, with the options the app
 * sets as extras.
 */
package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;

import java.io.File;

public final class AdobeImageIntent {
    public static final String ACTION_EDIT = "aviary.intent.action.EDIT";

    private AdobeImageIntent() {
    }

    public static final class Builder {
        private final Intent intent;

        public Builder(Context context) {
            intent = new Intent(ACTION_EDIT).setPackage(context.getPackageName());
        }

        public Builder setData(Uri uri) {
            intent.setData(uri);
            return this;
        }

        public Builder withOutput(File file) {
            intent.putExtra("output", Uri.fromFile(file));
            return this;
        }

        public Builder withNoExitConfirmation(boolean value) {
            intent.putExtra("tools-no-exit-confirmation", value);
            return this;
        }

        public Builder withOutputFormat(Bitmap.CompressFormat format) {
            intent.putExtra("output-format", format.name());
            return this;
        }

        public Builder withOutputSize(MegaPixels size) {
            intent.putExtra("output-size", size.ordinal());
            return this;
        }

        public Builder withOutputQuality(int quality) {
            intent.putExtra("output-quality", quality);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
