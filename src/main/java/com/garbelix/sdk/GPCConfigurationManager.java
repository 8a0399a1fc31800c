package com.garbelix.sdk;

/**
 * Holds the current configuration (an empty one until the SDK is set up).
 */
public class GPCConfigurationManager {
    private static final GPCConfigurationManager instance = new GPCConfigurationManager();
    private volatile GPCConfiguration configuration = new GPCConfiguration();

    public static GPCConfigurationManager sharedInstance() {
        return instance;
    }

    public GPCConfiguration configuration() {
        return configuration;
    }

    void setConfiguration(GPCConfiguration configuration) {
        this.configuration = configuration;
    }
}
