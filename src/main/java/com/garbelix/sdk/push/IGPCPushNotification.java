package com.garbelix.sdk.push;

/**
 * A push provider whose device token is registered with the device service for a user.
 */
public interface IGPCPushNotification {
    void initialize(String iggId);

    void uninitialize();

    void onDestroy();

    boolean isSupported();
}
