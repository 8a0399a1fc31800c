/*
 * Runs store purchases for the game: prepare connects the store client, then pay or subscribeTo
 * open the store's screen, and the store's callback leads to gateway delivery and then to
 * consuming or acknowledging the purchase. The ready and purchasing flags, shared by every call,
 * gate each launch so a second purchase cannot start while one is open. Every outcome reaches the
 * single listener given to prepare, so prepare must run before pay or subscribeTo. destroy
 * releases the four store helpers built in the constructor.
 */
package com.garbelix.sdk.payment.flow;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.payment.bean.GPCGatewayPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.flow.client.PaymentClient;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchaseListener;
import com.garbelix.sdk.payment.flow.listener.IGPCPurchaseStateListener;
import com.garbelix.sdk.payment.flow.purchase.GPCPurchaseAcknowledgement;
import com.garbelix.sdk.payment.flow.purchase.GPCPurchaseConsumer;
import com.garbelix.sdk.payment.flow.purchase.GPCTransactionQuerier;
import com.garbelix.sdk.payment.service.GPCPaymentDeliveryState;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.util.LogUtils;

import java.util.List;

/**
 * One store purchase after another: the store takes the payment, the gateway delivers the item,
 * then the purchase is consumed (an item) or acknowledged (a subscription).
 * Start errors: 120303 payment not available, 120304 a purchase is under way, 120305 already
 * subscribed. Failures: 120302 store error, 120306 a pending purchase of the same item, 120307
 * canceled, 120308 gateway error.
 */
public class PaymentFlow {
    private static final String TAG = "PaymentFlow";
    private final Activity activity;
    private final String gameId;
    private final String iggId;
    private final PaymentClient client;
    private final GPCPurchaseConsumer consumer;
    private final GPCPurchaseAcknowledgement acknowledgement;
    private final GPCTransactionQuerier querier;
    /**
     * Set by prepare; every start, failure and finish of a purchase is reported to it.
     */
    private GPCPayment.GPCPurchaseListener listener;
    /**
     * True only after the store client connected without error; until then every purchase attempt
     * is refused with 120303.
     */
    private boolean ready;
    /**
     * Set once the store screen opened and cleared by whichever store callback ends that purchase;
     * while it is set, a new attempt gets 120304.
     */
    private boolean purchasing;

    public PaymentFlow(Activity activity, GPCSDKConstant.PaymentType paymentType, String gameId, String iggId) {
        this.activity = activity;
        this.gameId = gameId;
        this.iggId = iggId;
        client = new PaymentClient(activity, paymentType);
        consumer = new GPCPurchaseConsumer(activity, paymentType);
        acknowledgement = new GPCPurchaseAcknowledgement(activity, paymentType);
        querier = new GPCTransactionQuerier(activity, paymentType);
    }

    /**
     * The listener hears every later purchase; an IGPCPurchaseStateListener also hears the
     * store's success.
     */
    public void prepare(final GPCPayment.GPCPurchaseListener listener) {
        this.listener = listener;
        // The connection result decides ready; a failure is wrapped as 120301 with the store's
        // error beneath, and success passes the none exception through.
        client.init(exception -> {
            ready = exception.isNone();
            listener.onGPCPurchasePreparingFinished(ready ? exception
                    : GPCException.exception("120301", "10").underlyingException(exception));
        });
    }

    public void pay(String itemId, GPCPaymentPayload payload) {
        purchase(itemId, payload, BillingClient.SkuType.INAPP);
    }

    public void subscribeTo(final String itemId, final GPCPaymentPayload payload) {
        // Owned purchases are read first so an active subscription to the same item is refused
        // with 120305 instead of opening the store; the query error is ignored and the purchase
        // list alone decides.
        querier.queryTransactions((e, purchases) -> {
            if (find(purchases, itemId) != null) {
                listener.onGPCPurchaseStartingFinished(GPCException.exception("120305", "10"));
            } else {
                purchase(itemId, payload, BillingClient.SkuType.SUBS);
            }
        });
    }

    private void purchase(final String sku, final GPCPaymentPayload payload, final String skuType) {
        // Not ready is tested first, so a flow that never connected always reports 120303 rather
        // than 120304.
        if (!ready || purchasing) {
            listener.onGPCPurchaseStartingFinished(GPCException.exception(!ready ? "120303" : "120304", "10"));
            return;
        }
        GPCException launched = client.launchPurchase(activity, sku, skuType, new PaymentClientPurchaseListener() {
            @Override
            public void onPurchased(GPCPaymentClientPurchase purchase) {
                // Cleared before the listener is called, so the listener may start the next
                // purchase from inside this callback without getting 120304.
                purchasing = false;
                // A pending payment is not delivered: the listener gets 120306 with the store
                // order id and the gateway is not called.
                if (purchase.getPurchase().getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    listener.OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(
                            GPCException.exception("120306", "10"), purchase.getPurchase().getOrderId());
                    return;
                }
                if (listener instanceof IGPCPurchaseStateListener) {
                    ((IGPCPurchaseStateListener) listener).onGPCPurchaseSuccessFromPlatfrom(purchase);
                }
                // Delivery starts after the optional platform-success notice, so that listener
                // hears of the store purchase before the gateway outcome.
                deliver(purchase, payload, skuType);
            }

            @Override
            public void onCanceled() {
                purchasing = false;
                listener.onGPCPurchaseFailed(GPCException.exception("120307", "10"), GPCPayment.GPCPurchaseFailureType.IAB_CANCELED, null);
            }

            @Override
            public void onFailed(GPCException exception) {
                purchasing = false;
                listener.onGPCPurchaseFailed(GPCException.exception("120302", "10").underlyingException(exception),
                        GPCPayment.GPCPurchaseFailureType.IAB_PURCHASE, null);
            }
        });
        // Only a launch that opened the screen marks the flow busy; the start callback then
        // receives the none exception.
        if (launched.isNone()) {
            purchasing = true;
            listener.onGPCPurchaseStartingFinished(launched);
        } else if (String.valueOf(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).equals(launched.getCode())) {
            // The store still holds an unconsumed purchase of this item.
            querier.queryTransactions((e, purchases) -> {
                // The code compared above is the billing response code as text, as
                // GooglePaymentClient builds its errors. The owned purchase is looked up so the
                // listener can name the blocking order; if none matches, null is passed.
                GPCPaymentClientPurchase owned = find(purchases, sku);
                listener.OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException.exception("120306", "10")
                        .underlyingException(launched), owned != null ? owned.getPurchase().getOrderId() : null);
            });
        } else {
            // Any other launch error means the screen did not open, reported as 120303 with the
            // store's error beneath.
            listener.onGPCPurchaseStartingFinished(GPCException.exception("120303", "10").underlyingException(launched));
        }
    }

    /**
     * Returns the first purchase whose sku equals the given one, or null for a null list or no
     * match; sku must not be null.
     */
    private static GPCPaymentClientPurchase find(List<GPCPaymentClientPurchase> purchases, String sku) {
        if (purchases != null) {
            for (GPCPaymentClientPurchase purchase : purchases) {
                if (sku.equals(purchase.getSku())) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private void deliver(final GPCPaymentClientPurchase purchase, GPCPaymentPayload payload, final String skuType) {
        Purchase p = purchase.getPurchase();
        // The gateway payload ties the store order id to the account and, when a game payload is
        // given, to the character and server.
        String gatewayPayload = GPCGatewayPayload.generateInAppItemPayload(iggId, GPCSDKConstant.OrderType.NORMAL, p.getOrderId(), payload);
        // The store's original JSON and signature go to the gateway; the purchase is closed in the
        // store only after the gateway answers.
        PaymentFactory.getPaymentService().deliverGooglePlayPurchase(gameId, iggId, p.getOriginalJson(), p.getSignature(), gatewayPayload,
                (exception, result) -> {
                    if (exception.isOccurred()) {
                        // A gateway error reports 120308 with the purchase attached and leaves it
                        // neither consumed nor acknowledged in the store.
                        listener.onGPCPurchaseFailed(GPCException.exception("120308", "20").underlyingException(exception),
                                GPCPayment.GPCPurchaseFailureType.IGG_GATEWAY, purchase);
                    } else if (result.deliveryState() != GPCPaymentDeliveryState.DELIVERED
                            && result.deliveryState() != GPCPaymentDeliveryState.REQUEST_ACK) {
                        // Any state other than DELIVERED or REQUEST_ACK finishes without closing
                        // the purchase in the store, handing the listener the gateway result as it
                        // is.
                        listener.onGPCPurchaseFinished(GPCException.noneException(), purchase, result);
                    } else if (BillingClient.SkuType.SUBS.equals(skuType)) {
                        // Subscriptions are acknowledged, not consumed, so they stay owned; in-app
                        // items are consumed so they can be bought again.
                        acknowledgement.acknowledge(purchase, null, ok -> finished(ok, purchase, result));
                    } else {
                        consumer.consume(purchase, null, (consumed, ok) -> finished(ok, purchase, result));
                    }
                });
    }

    private void finished(boolean closed, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult result) {
        // A failed close in the store is only logged: the item was already delivered, so the
        // listener is still told of success with the gateway result.
        if (!closed) {
            LogUtils.w(TAG, "delivered purchase not closed in the store: " + purchase.getSku());
        }
        listener.onGPCPurchaseFinished(GPCException.noneException(), purchase, result);
    }

    /**
     * The store reports purchases to its listener, not through activity results.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, telling the caller the result was not handled here.
        return false;
    }

    /**
     * Ends the store connection of each of the four helpers built in the constructor.
     */
    public void destroy() {
        client.destroy();
        consumer.destroy();
        acknowledgement.destroy();
        querier.destroy();
    }
}
