package com.garbelix.sdk.push.service;

import com.garbelix.sdk.error.GPCException;

/**
 * Outcome of a call to the device service; the error is never null.
 */
public interface MessageMarkingListener {
    void onMessageMarkingFinished(GPCException error);
}
