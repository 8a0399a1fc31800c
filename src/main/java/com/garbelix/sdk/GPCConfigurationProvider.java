/*
 * Carries the values the game supplies when the SDK is set up. The application, activity, game id,
 * keys and game delegate are fixed at construction. The family, the mainland flag and the
 * compliance review settings can still be changed afterwards through setters. Nothing is checked
 * on the way in, so null arguments are kept as given.
 */
package com.garbelix.sdk;

import android.app.Activity;
import android.app.Application;

/**
 * What the game tells the SDK at set-up. Kungfu.initialize() reads it once.
 */
public class GPCConfigurationProvider {
    private final Application application;
    private final Activity activity;
    private final String gameId;
    private final String secretKey;
    private final String paymentKey;
    private final GPCGameDelegate gameDelegate;
    /**
     * Stays GLOBAL unless setFamily is called; a null passed to setFamily is kept as null.
     */
    private GPCSDKConstant.GPCFamily family = GPCSDKConstant.GPCFamily.GLOBAL;
    private boolean chinaMainland;
    private String appId;
    private String regionalCenter;
    private String dataCenter;
    private boolean switchHttps;
    /**
     * Starts as null, which is the value GPCConfiguration reads as no compliance review.
     */
    private GPCComplianceReviewConfiguration complianceReviewConfiguration;

    /**
     * @param paymentKey the game server's public key for payment results
     */
    public GPCConfigurationProvider(Application application, Activity activity, String gameId, String secretKey,
                                    String paymentKey, GPCGameDelegate gameDelegate) {
        // Each argument is stored as given, with no copy and no check.
        this.application = application;
        this.activity = activity;
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.paymentKey = paymentKey;
        this.gameDelegate = gameDelegate;
    }

    public Application getApplication() {
        return application;
    }

    public String getGameId() {
        return gameId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public GPCGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public GPCSDKConstant.GPCFamily getFamily() {
        return family;
    }

    public void setFamily(GPCSDKConstant.GPCFamily family) {
        this.family = family;
    }

    public boolean isChinaMainland() {
        return chinaMainland;
    }

    public void setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
    }

    public String getAppId() {
        return appId;
    }

    public String getRegionalCenter() {
        return regionalCenter;
    }

    public String getDataCenter() {
        return dataCenter;
    }

    public boolean isSwitchHttps() {
        return switchHttps;
    }

    public GPCComplianceReviewConfiguration getComplianceReviewConfiguration() {
        return complianceReviewConfiguration;
    }

    public void setComplianceReviewConfiguration(GPCComplianceReviewConfiguration complianceReviewConfiguration) {
        this.complianceReviewConfiguration = complianceReviewConfiguration;
    }

    @Override
    public String toString() {
        // The secret and payment keys are left out of the text, and the activity appears through
        // its own toString().
        return "GPCConfigurationProvider{gameId=" + gameId + ", family=" + family + ", activity=" + activity + "}";
    }
}
