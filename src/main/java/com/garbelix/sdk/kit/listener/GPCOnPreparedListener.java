package com.garbelix.sdk.kit.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Tells that a part of the SDK is ready for use (or why not).
 */
public interface GPCOnPreparedListener {
    void onPrepared(GPCException exception);
}
