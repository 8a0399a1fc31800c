/*
 * Builds the restriction check for one general-payment purchase; each call returns a new
 * GPCPurchaseRestrictionProcessor over the given pay method, item and restriction, so callers
 * share no state through it.
 */
package com.garbelix.sdk.payment.factory;

import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.general_iap.GPCPurchaseRestrictionProcessor;
import com.garbelix.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;

public class GeneralPaymentFactory {
    /**
     * @param payMethod the GPCPaymentChannel type the purchase is paid through
     */
    public static PurchaseRestrictionProcessor getPurchaseRestrictionProcessor(String payMethod, GPCGameItem item,
                                                                               GPCPurchaseRestriction restriction) {
        return new GPCPurchaseRestrictionProcessor(payMethod, item, restriction);
    }
}
