package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.service.GPCPaymentDeliveryState;

/**
 * The gateway's answer to a purchase it was given: how far delivery went, and to whom.
 */
public class GPCPaymentGatewayResult {
    private final GPCPaymentDeliveryState deliveryState;
    private final String iggId;

    public GPCPaymentGatewayResult(GPCPaymentDeliveryState deliveryState, String iggId) {
        this.deliveryState = deliveryState;
        this.iggId = iggId;
    }

    public GPCPaymentDeliveryState deliveryState() {
        return deliveryState;
    }

    /**
     * The account the item went to; null when the gateway did not say.
     */
    public String getIGGID() {
        return iggId;
    }
}
