package com.garbelix.sdk.accountmanagementguideline.loginscene;

/**
 * The ways to log into another account (switch account, log in again after expiry).
 */
public class GPCAccountLoginScene {
    private final GPCGuestLoginScene guestLoginScene;
    private final GPCPassportLoginScene passportLoginScene;

    public GPCAccountLoginScene(GPCGuestLoginScene guestLoginScene, GPCPassportLoginScene passportLoginScene) {
        this.guestLoginScene = guestLoginScene;
        this.passportLoginScene = passportLoginScene;
    }

    public GPCGuestLoginScene getGuestLoginScene() {
        return guestLoginScene;
    }

    public GPCPassportLoginScene getIGGPassportLoginScene() {
        return passportLoginScene;
    }
}
