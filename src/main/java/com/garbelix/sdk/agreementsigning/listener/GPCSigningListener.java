/*
 * Told once agreements are signed; the exception tells whether signing failed.
 */
package com.garbelix.sdk.agreementsigning.listener;

import com.garbelix.sdk.error.GPCException;

public interface GPCSigningListener {
    void onSigned(GPCException exception);
}
