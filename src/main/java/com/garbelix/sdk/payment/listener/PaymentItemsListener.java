/*
 * Reports loaded items and the purchase limitation with an error; PaymentService passes an empty
 * list and no limitation on failure.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseLimitation;

import java.util.List;

public interface PaymentItemsListener {
    void onPaymentItemsLoaded(GPCException exception, List<GPCGameItem> items, GPCPaymentPurchaseLimitation limitation);
}
