package com.garbelix.operations.helper;

/**
 * The run-time configuration the core SDK hands over (GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE).
 */
public class GPCSyncConfigration {
    private long serverTimestamp;
    private long underDeviceStandbyTime;
    private String metaConfig;

    public void setServerTimestamp(long serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }

    public void setUnderDeviceStandbyTime(long underDeviceStandbyTime) {
        this.underDeviceStandbyTime = underDeviceStandbyTime;
    }

    /**
     * The meta data JSON with the server lists (see APIGatewayRuleParse).
     */
    public String getMetaConfig() {
        return metaConfig;
    }

    public void setMetaConfig(String metaConfig) {
        this.metaConfig = metaConfig;
    }
}
