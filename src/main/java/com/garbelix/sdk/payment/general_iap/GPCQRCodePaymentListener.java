package com.garbelix.sdk.payment.general_iap;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestrictionRuleImposedOn;
import com.garbelix.sdk.payment.general_iap.bean.GPCGeneralPaymentQRCode;

public interface GPCQRCodePaymentListener {
    /**
     * The code was made and saved (path); task observes its payment until stopped.
     */
    void onQRCodeGenerated(GPCGeneralPaymentQRCode qrCode, GPCQRCodePaymentObservationTask task);

    void onQRCodeGenerationFailed(GPCException exception);

    void onRestriction(GPCPurchaseRestrictionRuleImposedOn ruleImposedOn);

    /**
     * The order of the code was paid.
     */
    void onSuccess(GPCGeneralPaymentQRCode qrCode);
}
