/*
 * Callbacks of one repayment, each with an error and the repayment item: the store transaction
 * reports purchasing, purchased, finished or failed, while the repayment itself and the gateway
 * each have their own failure callback.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCRepaymentItem;

/**
 * The stages of one repayment.
 */
public interface IGPCRepaymentListener {
    void onRepaymentFailed(GPCException exception, GPCRepaymentItem item);

    void onTransactionPurchasePurchasing(GPCException exception, GPCRepaymentItem item);

    void onTransactionPurchasePurchased(GPCException exception, GPCRepaymentItem item);

    void onTransactionPurchaseFinished(GPCException exception, GPCRepaymentItem item);

    void onTransactionPurchaseFailed(GPCException exception, GPCRepaymentItem item);

    void onGatewayFailed(GPCException exception, GPCRepaymentItem item);
}
