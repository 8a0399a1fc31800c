/*
 * Opens GPCCashierDeskActivity for a purchase, passing the item, payload, restriction and the
 * WeChat app id held by this object as intent extras. The activity is started for a result, so the
 * calling activity receives it in onActivityResult under REQUEST_PAY_CODE.
 */
package com.garbelix.sdk.payment.general_iap;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;

public class GPCCashierDesk {
    private String wxAppId;
    public static int sTimeout = 6000;

    public static final String PAY_RESULT_CODE_KEY = "pay_result_code";
    /**
     * Callers match this against the requestCode in onActivityResult to recognise the cashier
     * result.
     */
    public static final int REQUEST_PAY_CODE = 19001;

    public GPCCashierDesk(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public void checkout(Activity fromActivity,
                                 GPCGameItem gameItem,
                                 GPCPurchaseRestriction purchaseRestriction,
                                 GPCPaymentPayload payload) {
        Intent intent = new Intent(fromActivity, GPCCashierDeskActivity.class);
        // These extra keys are the ones the cashier activity is expected to read, so renaming one
        // here breaks the hand-off.
        intent.putExtra("current_item", gameItem);
        intent.putExtra("payload_id", payload);
        intent.putExtra("wx_app_id", wxAppId);
        intent.putExtra("purchase_restriction", purchaseRestriction);
        fromActivity.startActivityForResult(intent, REQUEST_PAY_CODE);
    }

}
