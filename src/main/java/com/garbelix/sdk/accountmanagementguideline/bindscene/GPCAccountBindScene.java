package com.garbelix.sdk.accountmanagementguideline.bindscene;

/**
 * The ways to bind another login to the current account.
 */
public class GPCAccountBindScene {
    private final GPCPassportBindingScene passportBindingScene;

    public GPCAccountBindScene(GPCPassportBindingScene passportBindingScene) {
        this.passportBindingScene = passportBindingScene;
    }

    public GPCPassportBindingScene getIGGPassportBindingScene() {
        return passportBindingScene;
    }
}
