/*
 * Holds the SDK's settings. Its fields are package-private, so GPCConfigurationBuilder and
 * GPCSDKFundamental write them directly, while other code reads them through the getters.
 */
package com.garbelix.sdk;

/**
 * The SDK's configuration, made by GPCConfigurationBuilder; GPCConfigurationManager holds the current one.
 */
public class GPCConfiguration {
    String appId;
    /**
     * Stays GLOBAL unless the builder sets another family.
     */
    GPCSDKConstant.GPCFamily family = GPCSDKConstant.GPCFamily.GLOBAL;
    String paymentKey;
    String gameId;
    String secretKey;
    String regionalCenter;
    String dataCenter;
    boolean chinaMainland;
    boolean switchHttps;
    GPCComplianceReviewConfiguration complianceReviewConfiguration;
    GPCGameDelegate gameDelegate;

    public String getGameId() {
        return gameId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public GPCSDKConstant.GPCFamily getFamily() {
        return family;
    }

    public GPCGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public GPCComplianceReviewConfiguration getComplianceReviewConfiguration() {
        return complianceReviewConfiguration;
    }

    /**
     * Review mode is on exactly when a review configuration was set. The wallet id inside it is
     * not checked.
     */
    public boolean inComplianceReview() {
        return complianceReviewConfiguration != null;
    }
}
