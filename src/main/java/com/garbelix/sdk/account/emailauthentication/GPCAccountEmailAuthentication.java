package com.garbelix.sdk.account.emailauthentication;

import android.content.Context;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.error.GPCException;

/**
 * E-mail accounts. The game's account server offers guest and passport accounts only, so each call
 * answers 110801 (e-mail sign-in not offered).
 */
public class GPCAccountEmailAuthentication {

    public GPCAccountEmailAuthentication(Context context) {
    }

    public void loginWithEmail(String email, String password, GPCLoginListener listener) {
        listener.onLoginFinished(notOffered(), null);
    }

    public void checkEmailHasBind(String email, GPCLogin.GPCCheckAccountBindStateListener listener) {
        listener.onComplete(notOffered(), null, false, false);
    }

    public void createAndLoginWithEmail(String email, String password, GPCLoginListener listener) {
        listener.onLoginFinished(notOffered(), null);
    }

    public void createAndLoginWithNewEmail(String email, String validateCode, String password, GPCLoginListener listener) {
        listener.onLoginFinished(notOffered(), null);
    }

    private static GPCException notOffered() {
        return GPCException.exception("110801", "10");
    }
}
