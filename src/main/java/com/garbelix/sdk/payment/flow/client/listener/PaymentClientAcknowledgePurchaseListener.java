/*
 * Reports the end of acknowledging a store purchase, with its error.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;

public interface PaymentClientAcknowledgePurchaseListener {
    void onAcknowledgeFinished(GPCException exception);
}
