/*
 * Opens the cashier desk screen. checkout packs the item, payload, WeChat app id and restriction
 * into intent extras and starts IGGCashierDeskActivity for a result, which comes back under
 * PAY_RESULT_CODE_KEY.
 */
package com.syvitia.sdk.payment.general_iap;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;

public class IGGCashierDesk {
    public static final String PAY_RESULT_CODE_KEY = "pay_result_code";
    /**
     * The caller's onActivityResult should match this request code to recognise the cashier desk's
     * result.
     */
    public static final int REQUEST_PAY_CODE = 10001;
    /**
     * Set once in the constructor and passed to every checkout, so WeChat Pay uses the same app
     * id.
     */
    private String wxAppId;

    public IGGCashierDesk(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public void checkout(Activity activity, IGGGameItem gameItem,
                         IGGPurchaseRestriction restriction,
                         IGGPaymentPayload payload) {
        Intent intent = new Intent(activity, IGGCashierDeskActivity.class);
        intent.putExtra(IGGCashierDeskActivity.EXTRA_CURRENT_ITEM, gameItem);
        intent.putExtra(IGGCashierDeskActivity.EXTRA_PAYLOAD_ID, payload);
        intent.putExtra(IGGCashierDeskActivity.EXTRA_WX_APP_ID, wxAppId);
        intent.putExtra(IGGCashierDeskActivity.EXTRA_PURCHASE_RESTRICTION, restriction);
        activity.startActivityForResult(intent, REQUEST_PAY_CODE);
    }
}
