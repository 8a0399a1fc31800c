/*
 * Fills one GPCConfiguration through chained setters. Each setter writes one field straight into
 * that object and returns the builder, and build() hands the object out. Fields that are never set
 * keep the configuration's defaults, such as GLOBAL for the family, false for the booleans and
 * null for the rest.
 */
package com.garbelix.sdk;

public class GPCConfigurationBuilder {
    /**
     * One configuration is created per builder, up front, and every setter writes into it.
     */
    private final GPCConfiguration configuration = new GPCConfiguration();

    public GPCConfigurationBuilder setAppId(String appId) {
        configuration.appId = appId;
        return this;
    }

    public GPCConfigurationBuilder setFamily(GPCSDKConstant.GPCFamily family) {
        configuration.family = family;
        return this;
    }

    public GPCConfigurationBuilder setPaymentKey(String paymentKey) {
        configuration.paymentKey = paymentKey;
        return this;
    }

    public GPCConfigurationBuilder setGameId(String gameId) {
        configuration.gameId = gameId;
        return this;
    }

    public GPCConfigurationBuilder setSecretKey(String secretKey) {
        configuration.secretKey = secretKey;
        return this;
    }

    public GPCConfigurationBuilder setRegionalCenter(String regionalCenter) {
        configuration.regionalCenter = regionalCenter;
        return this;
    }

    public GPCConfigurationBuilder setDataCenter(String dataCenter) {
        configuration.dataCenter = dataCenter;
        return this;
    }

    public GPCConfigurationBuilder setChinaMainland(boolean chinaMainland) {
        configuration.chinaMainland = chinaMainland;
        return this;
    }

    public GPCConfigurationBuilder setSwitchHttps(boolean switchHttps) {
        configuration.switchHttps = switchHttps;
        return this;
    }

    public GPCConfigurationBuilder setComplianceReviewConfiguration(GPCComplianceReviewConfiguration configuration) {
        this.configuration.complianceReviewConfiguration = configuration;
        return this;
    }

    public GPCConfigurationBuilder setGameDelegate(GPCGameDelegate gameDelegate) {
        configuration.gameDelegate = gameDelegate;
        return this;
    }

    /**
     * Returns the same object every time, not a copy. A setter called after build() therefore
     * still changes the configuration already handed out, including the one that GPCSDKFundamental
     * makes current.
     */
    public GPCConfiguration build() {
        return configuration;
    }
}
