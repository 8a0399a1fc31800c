package com.garbelix.sdk.account.ssotoken;

import com.garbelix.sdk.error.GPCException;

/**
 * Supplies a web SSO token to the modules that open web pages or call web services for the player.
 */
public interface GPCSSOTokenCompatProxy {
    void getSSOTokenForWeb(GPCGetWebSSOTokenListener listener);

    interface GPCGetWebSSOTokenListener {
        void onComplete(GPCException exception, String token);
    }
}
