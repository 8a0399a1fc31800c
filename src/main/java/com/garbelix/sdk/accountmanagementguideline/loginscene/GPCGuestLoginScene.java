package com.garbelix.sdk.accountmanagementguideline.loginscene;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.error.GPCException;

/**
 * Logs in with this device: into the account the device is bound to, or into a new account made for it.
 */
public class GPCGuestLoginScene {
    private final GPCLogin login;

    public interface GPCGuestLoginCheckingListener {
        void onComplete(GPCException exception, boolean hasBound, String iggId);
    }

    public interface GPCGuestLoginListener {
        void onComplete(GPCException exception, GPCSession session);
    }

    public interface GPCGuestCreateAndLoginListener {
        void onComplete(GPCException exception, GPCSession session);
    }

    public GPCGuestLoginScene(GPCLogin login) {
        this.login = login;
    }

    /**
     * Tells whether the device is bound to an account, and which.
     */
    public void checkCandidate(final GPCGuestLoginCheckingListener listener) {
        login.checkDeviceHasBind(new GPCLogin.GPCCheckAccountBindStateListener() {
            @Override
            public void onComplete(GPCException err, String accountId, boolean hasBind, boolean blockedByLocked) {
                listener.onComplete(err, hasBind, accountId);
            }
        });
    }

    public void login(final GPCGuestLoginListener listener) {
        login.loginAsGuest(new GPCLoginListener() {
            @Override
            public void onLoginFinished(GPCException err, GPCSession session) {
                listener.onComplete(err, session);
            }
        });
    }

    /**
     * A new account, to which the device is bound from then on.
     */
    public void createAndLogin(final GPCGuestCreateAndLoginListener listener) {
        login.createAndLoginWithDevice(new GPCLoginListener() {
            @Override
            public void onLoginFinished(GPCException err, GPCSession session) {
                listener.onComplete(err, session);
            }
        });
    }
}
