/*
 * Stand-in for the Adobe Creative SDK foundation, a sign-in service that is not rebuilt here: it
 * only records that the app initialised it with its client credentials.
 */
package com.adobe.creativesdk.foundation;

import android.content.Context;

import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;

public final class AdobeCSDKFoundation {
    private static IAdobeAuthClientCredentials credentials;

    private AdobeCSDKFoundation() {
    }

    public static void initializeCSDKFoundation(Context context) {
        credentials = (IAdobeAuthClientCredentials) context.getApplicationContext();
    }
}
