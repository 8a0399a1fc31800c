package com.garbelix.sdk.account;

/**
 * Told when the current session can no longer be used (kicked off, expired or invalidated by the server).
 */
public interface GPCLoginDelegate {
    void onSessionExpired(GPCSession session);
}
