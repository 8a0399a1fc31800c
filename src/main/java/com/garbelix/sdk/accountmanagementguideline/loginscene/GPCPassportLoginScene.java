/*
 * Finds out whether a passport signed in on its page is bound to an account. checkCandidate stores
 * the listener and opens the page. The host forwards results to onActivityResult, which turns them
 * into an authorization profile and asks the login service whether it is bound. On success the
 * listener gets a GPCPassportLoginResult whose context keeps the same login and profile for the
 * later log-in.
 */
package com.garbelix.sdk.accountmanagementguideline.loginscene;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.iggpassport.GPCPassportPage;
import com.garbelix.sdk.account.iggpassport.bean.GPCPassportLoginBehavior;
import com.garbelix.sdk.error.GPCException;

/**
 * Signs in with the passport on its page, then tells whether that passport is bound to an account.
 * The page's answer must be handed on through onActivityResult.
 */
public class GPCPassportLoginScene {
    public static final int REQUEST_CODE = 11402;

    private final GPCLogin login;
    private GPCPassportLoginBehavior behavior = GPCPassportLoginBehavior.GPCPassportLoginBehaviorBrowser;
    private GPCPassportLoginCheckListener pending;

    public interface GPCPassportLoginCheckListener {
        void onComplete(GPCException exception, GPCPassportLoginResult result);
    }

    public GPCPassportLoginScene(GPCLogin login) {
        this.login = login;
    }

    public GPCPassportLoginScene setBehavior(GPCPassportLoginBehavior behavior) {
        this.behavior = behavior;
        return this;
    }

    public void checkCandidate(Activity activity, GPCPassportLoginCheckListener listener) {
        pending = listener;
        GPCPassportPage.open(activity, REQUEST_CODE);
    }

    /**
     * Leaving the page without signing in gives 114103.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, or a result with no check waiting, are ignored.
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        // pending is cleared first, so one page result answers one check; a second checkCandidate
        // before it replaces the earlier listener.
        final GPCPassportLoginCheckListener listener = pending;
        pending = null;
        final GPCThirdPartyAuthorizationProfile profile = GPCPassportPage.profileFrom(resultCode, data);
        if (profile == null) {
            listener.onComplete(GPCException.exception("114103", "10"), null);
            return;
        }
        login.checkThirdPartyAccountHasBind(profile, new GPCLogin.GPCCheckAccountBindStateListener() {
            @Override
            public void onComplete(GPCException err, String accountId, boolean hasBind, boolean blockedByLocked) {
                // The service's exception is passed on unchanged; on an error the result is null.
                listener.onComplete(err, err.isOccurred() ? null
                        : new GPCPassportLoginResult(hasBind, accountId, new GPCPassportLoginContext(login, profile)));
            }
        });
    }
}
