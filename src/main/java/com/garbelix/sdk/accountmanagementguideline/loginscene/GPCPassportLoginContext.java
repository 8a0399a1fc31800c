/*
 * Carries one passport authorization profile from GPCPassportLoginScene's bind check to the actual
 * log-in. login enters the account the passport is bound to, and createAndLogin makes a new
 * account for it. Both pass the login service's exception and session to their listener unchanged.
 */
package com.garbelix.sdk.accountmanagementguideline.loginscene;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.error.GPCException;

/**
 * A passport sign-in to log in with: into its bound account, or into a new account bound to it.
 */
public class GPCPassportLoginContext {
    private final GPCLogin login;
    private final GPCThirdPartyAuthorizationProfile profile;

    public interface GPCPassportLoginListener {
        void onComplete(GPCException exception, GPCSession session);
    }

    public interface GPCPassportCreateAndLoginListener {
        void onComplete(GPCException exception, GPCSession session);
    }

    /**
     * Package-private, so only code in this package builds it; GPCPassportLoginScene does so after
     * a successful bind check.
     */
    GPCPassportLoginContext(GPCLogin login, GPCThirdPartyAuthorizationProfile profile) {
        this.login = login;
        this.profile = profile;
    }

    public void login(final GPCPassportLoginListener listener) {
        login.loginWithThirdPartyAccount(profile, new GPCLoginListener() {
            @Override
            public void onLoginFinished(GPCException err, GPCSession session) {
                listener.onComplete(err, session);
            }
        });
    }

    /**
     * Calls the login service with the same profile, but asks for a new account rather than the
     * bound one.
     */
    public void createAndLogin(final GPCPassportCreateAndLoginListener listener) {
        login.createAndLoginWithThirdPartyAuthorization(profile, new GPCLoginListener() {
            @Override
            public void onLoginFinished(GPCException err, GPCSession session) {
                listener.onComplete(err, session);
            }
        });
    }
}
