/*
 * Reports that the payment client finished initializing, with its error.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;

public interface PaymentClientInitializeListener {
    void onInitialized(GPCException exception);
}
