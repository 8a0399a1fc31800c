/*
 * Item-loading listener of the flow; declares nothing beyond GPCPayment.GPCPaymentItemsListener.
 */
package com.garbelix.sdk.payment.flow.listener;

import com.garbelix.sdk.payment.GPCPayment;

public interface IGPCLoadItemsListener extends GPCPayment.GPCPaymentItemsListener {
}
