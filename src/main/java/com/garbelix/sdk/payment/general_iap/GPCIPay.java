package com.garbelix.sdk.payment.general_iap;

import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;

/**
 * A third-party pay channel: its app and one payment through it.
 */
public interface GPCIPay {
    boolean isInstallApp();

    void pay(GPCGameItem item, GPCPaymentPayload payload, GPCPayResultListener listener);
}
