/*
 * Asynchronous restriction check from an SSO token and a currency. GPCWXPayment and
 * GPCQuickSDKPayment read an occurred exception as failure and a returned rule with a non-null
 * type as a block.
 */
package com.garbelix.sdk.payment.general_iap.service;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCCurrency;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleImposedOn;

public interface PurchaseRestrictionProcessor {

    void process(
            String ssoToken,
            GPCCurrency.Currency currency,
            PaymentPurchaseRestrictionProcessResultListener listener
    );

    interface PaymentPurchaseRestrictionProcessResultListener {
        void onFinished(GPCException exception, GPCPurchaseRestrictionRuleImposedOn ruleImposedOn);
    }

}
