/*
 * Integer outcome codes for general payments: 1 for success, 2 for cancel, -1 for generic failure,
 * and other negatives for a failed restriction check or the purchase limit that blocked the buy.
 */
package com.garbelix.sdk.payment.general_iap;

public interface GPCPayResultCode {

    @Deprecated
    int GPCPaymentErrorPurchaseLimitation = -2;

    int GPCPaymentErrorPurchaseLimitationForUser = -6;

    int GPCPaymentErrorPurchaseLimitationForDevice = -8;


    int GPCPaymentErrorPurchaseLimitationForRunOutOfSingleQuota = -9;

    int GPCPaymentErrorPurchaseLimitationForRunOutOfMonthQuota = -10;


    int GPCPaymentErrorRestrictionCheckingFailed = -5;
    // 购买成功
    int GPCPaymentPurchaseSuccess = 1;
    // 购买失败
    int GPCPaymentPurchaseFailed = -1;

    int GPCPaymentPurchaseCancel = 2;
}
