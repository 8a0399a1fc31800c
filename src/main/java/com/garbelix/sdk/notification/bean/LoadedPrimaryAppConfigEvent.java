package com.garbelix.sdk.notification.bean;

import com.garbelix.sdk.bean.GPCPrimaryAppConfig;

/**
 * Posted as "primary_app_config_notification" whenever an app config is loaded from the service.
 */
public class LoadedPrimaryAppConfigEvent {
    private final GPCPrimaryAppConfig primaryAppConfig;

    public LoadedPrimaryAppConfigEvent(GPCPrimaryAppConfig primaryAppConfig) {
        this.primaryAppConfig = primaryAppConfig;
    }

    public GPCPrimaryAppConfig getPrimaryAppConfig() {
        return primaryAppConfig;
    }
}
