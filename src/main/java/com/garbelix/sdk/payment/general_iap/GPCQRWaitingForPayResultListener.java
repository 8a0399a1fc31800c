/*
 * Reports that the order of a QR code was paid.
 */
package com.garbelix.sdk.payment.general_iap;

import com.garbelix.sdk.payment.general_iap.bean.GPCGeneralPaymentQRCode;

public interface GPCQRWaitingForPayResultListener {
    void onPaid(GPCGeneralPaymentQRCode qrCode);
}
