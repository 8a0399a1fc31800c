/*
 * Told when an in-game report finishes; the GPCException says whether it failed.
 */
package com.garbelix.sdk.ingamereporting.listener;

import com.garbelix.sdk.error.GPCException;

public interface GPCInGameReportingListener {
    void onFinish(GPCException exception);
}
