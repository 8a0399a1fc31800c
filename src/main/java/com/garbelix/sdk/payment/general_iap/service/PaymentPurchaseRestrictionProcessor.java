/*
 * Check with no inputs; process reports through its listener an exception plus an int rule type.
 */
package com.garbelix.sdk.payment.general_iap.service;

import com.garbelix.sdk.error.GPCException;

public interface PaymentPurchaseRestrictionProcessor {

    void process(PaymentPurchaseRestrictionProcessResultListener listener);

    interface PaymentPurchaseRestrictionProcessResultListener {
        void onFinished(GPCException exception, int ruleType);
    }

}
