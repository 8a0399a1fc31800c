/*
 * Answers every phone-number call at once, on the caller's thread, with the 110802 error from
 * notOffered, and contacts no server. The other arguments are ignored. Login calls get a null
 * session, the bind check gets a null account with false flags, and the change-bind check gets
 * zeros and false. The listeners are called directly, so each must be non-null.
 */
package com.garbelix.sdk.account.mobilephonenumberauthentication;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.error.GPCException;

/**
 * Mobile phone number accounts. The game's account server offers guest and passport accounts only, so
 * each call answers 110802 (phone sign-in not offered).
 */
public class GPCMobilePhoneNumberAuthentication {

    public void loginWithMobilePhoneNumber(String mobileNumber, String validateCode, GPCLoginListener listener) {
        listener.onLoginFinished(notOffered(), null);
    }

    public void createAndLoginWithMobilePhoneNumber(String mobileNumber, String validateCode, GPCLoginListener listener) {
        listener.onLoginFinished(notOffered(), null);
    }

    public void checkMobilePhoneNumberHasBind(String mobileNumber, GPCLogin.GPCCheckAccountBindStateListener listener) {
        listener.onComplete(notOffered(), null, false, false);
    }

    public void checkAllowChangeMobilePhoneNumberBind(GPCLogin.GPCCheckAllowChangeMobilePhoneNumberListener listener) {
        listener.onComplete(notOffered(), 0, false, 0);
    }

    private static GPCException notOffered() {
        return GPCException.exception("110802", "10");
    }
}
