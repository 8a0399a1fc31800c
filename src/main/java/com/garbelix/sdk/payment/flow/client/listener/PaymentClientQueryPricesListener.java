package com.garbelix.sdk.payment.flow.client.listener;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface PaymentClientQueryPricesListener {
    /**
     * @param details the store's listing of each product it knows; empty on an error
     */
    void onQueryPricesFinished(List<SkuDetails> details);
}
