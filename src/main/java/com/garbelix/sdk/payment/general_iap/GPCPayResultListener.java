package com.garbelix.sdk.payment.general_iap;

import com.garbelix.sdk.error.GPCException;

public interface GPCPayResultListener {
    /**
     * @param result the channel's own result, when it gives one
     */
    void onPayFinish(GPCException exception, GPCPayResult result);
}
