package com.garbelix.operations.service;

/**
 * Fetches a module's message state (e.g. the unread count) for a player's web SSO token.
 */
public interface IMessageStateManager<T> {
    /**
     * The callback gets the state, or null on any failure.
     */
    void update(String ssoId, String ssoToken, OnUpdateResultCallback<T> callback);
}
