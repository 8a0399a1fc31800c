/*
 * Reports the end of querying the store's purchases: an error and the purchases found.
 */
package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;

import java.util.List;

public interface PaymentClientQueryPurchasesListener {
    void onQueryPurchasesFinished(GPCException exception, List<GPCPaymentClientPurchase> purchases);
}
