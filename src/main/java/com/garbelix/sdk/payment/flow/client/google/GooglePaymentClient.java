/*
 * Wraps one Play Billing client, built once and registered as its own purchase listener, behind
 * the payment-client listeners. init connects, launchPurchase opens the purchase screen and
 * remembers the listener, and onPurchasesUpdated routes the store's later report to that listener.
 * Queries, consume and acknowledge pass each billing result through toException, which maps OK to
 * the none exception and any other response code to an exception whose code is that number as
 * text.
 */
package com.garbelix.sdk.payment.flow.client.google;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPricesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play Billing as a payment client. Errors carry the billing response code.
 */
public class GooglePaymentClient implements PurchasesUpdatedListener {
    private static final String TAG = "GooglePaymentClient";
    private final BillingClient billingClient;
    /**
     * Only the listener of the latest launch is kept; a new launch replaces it, so store reports
     * go to whoever launched last.
     */
    private PaymentClientPurchaseListener purchaseListener;

    public GooglePaymentClient(Activity activity) {
        // enablePendingPurchases lets the store report purchases still awaiting payment, which
        // reach onPurchased in the PENDING state.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    public void init(final PaymentClientInitializeListener listener) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Setup success or failure reaches the listener once; a later disconnect is only
                // logged and nothing here reconnects.
                listener.onInitialized(toException(billingResult));
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.w(TAG, "billing service disconnected");
            }
        });
    }

    /**
     * Opens the store's purchase screen; its end reaches listener. The result tells whether the
     * screen opened.
     */
    public GPCException launchPurchase(Activity activity, String sku, String skuType, PaymentClientPurchaseListener listener) {
        purchaseListener = listener;
        // The returned exception covers only opening the screen, for example ITEM_ALREADY_OWNED
        // when an unconsumed purchase blocks it; the outcome arrives later through
        // onPurchasesUpdated.
        return toException(billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build()));
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Reports that arrive before any launch are dropped.
        if (purchaseListener == null) {
            return;
        }
        // An OK code with a null list is not a cancel, so it falls to onFailed carrying the none
        // exception that toException gives for OK.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Each purchase in the report gets its own onPurchased call.
                purchaseListener.onPurchased(new GPCPaymentClientPurchase(purchase));
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            purchaseListener.onCanceled();
        } else {
            purchaseListener.onFailed(toException(billingResult));
        }
    }

    public void queryPrices(List<String> skus, final PaymentClientQueryPricesListener listener) {
        // Only in-app product prices are asked for; a null details list becomes empty and the
        // billing result is not passed on, so a failed query looks like no matching products.
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus)
                        .setType(BillingClient.SkuType.INAPP).build(),
                (billingResult, details) -> listener.onQueryPricesFinished(details != null ? details : new ArrayList<>()));
    }

    /**
     * Owned in-app products and subscriptions together.
     */
    public void queryPurchases(final PaymentClientQueryPurchasesListener listener) {
        final List<GPCPaymentClientPurchase> owned = new ArrayList<>();
        // The two queries run one after the other, so both lists fill the same owned list before
        // the listener is called once.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inAppResult, inApps) -> {
            add(owned, inApps);
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subs) -> {
                add(owned, subs);
                // A failed in-app result is reported; otherwise the subscription result decides,
                // so a failure of either query reaches the listener along with whatever purchases
                // were collected.
                listener.onQueryPurchasesFinished(toException(inAppResult.getResponseCode() != BillingClient.BillingResponseCode.OK
                        ? inAppResult : subsResult), owned);
            });
        });
    }

    private static void add(List<GPCPaymentClientPurchase> owned, List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Purchases are kept once per purchase token, so a token seen in both lists is
                // added only the first time.
                if (!containsToken(owned, purchase.getPurchaseToken())) {
                    owned.add(new GPCPaymentClientPurchase(purchase));
                }
            }
        }
    }

    private static boolean containsToken(List<GPCPaymentClientPurchase> owned, String token) {
        for (GPCPaymentClientPurchase purchase : owned) {
            if (purchase.getPurchase().getPurchaseToken().equals(token)) {
                return true;
            }
        }
        return false;
    }

    public void consume(final GPCPaymentClientPurchase purchase, final PaymentClientConsumePurchaseListener listener) {
        // The listener receives the purchase back with the result; the token the store passes back
        // is not used.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchase().getPurchaseToken()).build(),
                (billingResult, token) -> listener.onConsumeFinished(toException(billingResult), purchase));
    }

    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, final PaymentClientAcknowledgePurchaseListener listener) {
        // An already acknowledged purchase finishes at once with no error and no store call.
        if (purchase.getPurchase().isAcknowledged()) {
            listener.onAcknowledgeFinished(GPCException.noneException());
            return;
        }
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchase().getPurchaseToken()).build(),
                billingResult -> listener.onAcknowledgeFinished(toException(billingResult)));
    }

    public void destroy() {
        billingClient.endConnection();
    }

    /**
     * For example, a response of ITEM_ALREADY_OWNED becomes an exception whose code is that
     * constant's number as text, carrying the store's debug message, which is the form PaymentFlow
     * compares against.
     */
    private static GPCException toException(BillingResult billingResult) {
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? GPCException.noneException()
                : GPCException.exception(String.valueOf(billingResult.getResponseCode()), null, billingResult.getDebugMessage(), null);
    }
}
