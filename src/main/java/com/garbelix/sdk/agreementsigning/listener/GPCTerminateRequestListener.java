/*
 * Told when withdrawing consent finishes; the exception tells whether it failed.
 */
package com.garbelix.sdk.agreementsigning.listener;

import com.garbelix.sdk.error.GPCException;

public interface GPCTerminateRequestListener {
    void onResponse(GPCException exception);
}
