/*
 * Hears a payment fail with an error, or meet a purchase restriction along with the party it is
 * imposed on.
 */
package com.garbelix.sdk.payment.general_iap;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleImposedOn;

public interface GPCRestrictionListener {
    void onFailed(GPCException exception);

    void onRestriction(GPCPurchaseRestrictionRuleImposedOn ruleImposedOn);
}
