package com.garbelix.operations.migrate.notification.bean;

/**
 * Posted as "primary_app_config_notification" when the primary app config has been loaded.
 */
public class LoadedPrimaryAppConfigEvent {

    public interface PrimaryAppConfig {
        /**
         * The config's meta data: the server list JSON (see APIGatewayRuleParse).
         */
        String getMetaData();
    }

    private final PrimaryAppConfig primaryAppConfig;

    public LoadedPrimaryAppConfigEvent(PrimaryAppConfig primaryAppConfig) {
        this.primaryAppConfig = primaryAppConfig;
    }

    public PrimaryAppConfig getPrimaryAppConfig() {
        return primaryAppConfig;
    }
}
