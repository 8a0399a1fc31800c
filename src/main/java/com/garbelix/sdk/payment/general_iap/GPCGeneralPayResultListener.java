/*
 * A restriction listener that also hears a general payment succeed.
 */
package com.garbelix.sdk.payment.general_iap;

public interface GPCGeneralPayResultListener extends GPCRestrictionListener {
    void onSuccess();
}
