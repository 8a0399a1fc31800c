/*
 * Asks a PaymentClient for the current purchases and hands the list to the caller. The constructor
 * builds the client for the payment type and initializes it only for a GooglePaymentClient. The
 * empty init callback means queryTransactions never waits for initialization. destroy releases the
 * client.
 */
package com.garbelix.sdk.payment.flow.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.flow.client.PaymentClient;
import com.garbelix.sdk.payment.flow.client.google.GooglePaymentClient;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.util.LogUtils;

import java.util.List;

public class GPCTransactionQuerier implements PaymentClientInitializeListener {

    private static final String TAG = "InventoryQuerier";

    public interface GPCQueryTransactionListener {
        void onQueriedFinish(GPCException e, List<GPCPaymentClientPurchase> purchases);
    }

    private PaymentClient paymentClient;

    public GPCTransactionQuerier(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        paymentClient = new PaymentClient(activity, paymentType);
        // Only Google clients get init; clients for other types are queried as constructed.
        if (paymentClient.getClient() instanceof GooglePaymentClient) {
            paymentClient.init(this);
        }
    }

    public void queryTransactions(final GPCQueryTransactionListener listener) {
        paymentClient.queryPurchases(new PaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(GPCException exception, List<GPCPaymentClientPurchase> purchases) {
                LogUtils.d(TAG, "paymentClient.queryPurchases ===================");
                // The client's own exception is not forwarded. The listener always receives the
                // none exception, together with whatever list the client returned, so an empty or
                // null list is the only sign the caller gets.
                listener.onQueriedFinish(GPCException.noneException(), purchases);
            }
        });
    }

    public class PurchaseHolder {
        public Purchase purchase;
        public String token;
    }

    public void destroy() {
        if (paymentClient != null) {
            LogUtils.i(TAG, "IGGTransactionQuerier destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }

    /**
     * Empty: initialization results are ignored.
     */
    @Override
    public void onInitialized(GPCException initializeException) {

    }
}
