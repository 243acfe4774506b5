/*
 * Stand-in for the Adobe Creative SDK foundation's credentials interface (a sign-in service):
 * the members the app implements.
 */
package com.adobe.creativesdk.foundation.auth;

public interface IAdobeAuthClientCredentials {
    String getClientID();

    String getClientSecret();

    String getRedirectURI();

    String[] getAdditionalScopesList();
}
