package com.garbelix.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.sdk.payment.flow.PaymentFlow;
import com.garbelix.sdk.payment.flow.composing.GPCPaymentItemsLoadingManager;

import java.util.List;

/**
 * Google Play in-app purchases and subscriptions of one account: the shop's items, and buying
 * them through the store and the payment gateway.
 */
public class GPCPayment {
    private final Activity activity;
    private final String gameId;
    private final String iggId;
    private boolean getThirdPlatformPrice;
    private PaymentFlow flow;
    private GPCPaymentItemsLoadingManager itemsLoadingManager;

    public enum GPCPurchaseFailureType {
        /** The gateway did not take the purchase. */
        IGG_GATEWAY,
        /** The store failed the purchase. */
        IAB_PURCHASE,
        /** The player canceled the purchase. */
        IAB_CANCELED
    }

    public interface GPCPurchaseListener {
        void onGPCPurchasePreparingFinished(GPCException exception);

        /**
         * A purchase started (none) or could not start.
         */
        void onGPCPurchaseStartingFinished(GPCException exception);

        void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem item);

        void onGPCPurchaseFinished(GPCException exception, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult gatewayResult);

        void onGPCPurchaseFailed(GPCException exception, GPCPurchaseFailureType type, GPCPaymentClientPurchase purchase);

        void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException exception, String thirdPlatformOrderId);
    }

    public interface GPCPaymentItemsListener {
        void onPaymentItemsLoadFinished(GPCException exception, List<GPCGameItem> items);

        /**
         * Loading failed; these are the items last loaded.
         */
        void onLoadCachePaymentItemsFinished(List<GPCGameItem> items);
    }

    /**
     * @param getThirdPlatformPrice whether items carry the store's prices, see setGetThirdPlatormPrice
     */
    public GPCPayment(Activity activity, String gameId, String iggId, boolean getThirdPlatformPrice) {
        this.activity = activity;
        this.gameId = gameId;
        this.iggId = iggId;
        this.getThirdPlatformPrice = getThirdPlatformPrice;
    }

    public void initialize(GPCPurchaseListener listener) {
        flow = new PaymentFlow(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY, gameId, iggId);
        flow.prepare(listener);
    }

    /**
     * For the next loadItems: true takes the store's price of each item it lists, false the
     * server's.
     */
    public void setGetThirdPlatormPrice(boolean getThirdPlatformPrice) {
        this.getThirdPlatformPrice = getThirdPlatformPrice;
    }

    public void loadItems(String platform, GPCPaymentItemsListener listener) {
        if (itemsLoadingManager != null) {
            itemsLoadingManager.destroy();
        }
        itemsLoadingManager = new GPCPaymentItemsLoadingManager(Integer.MAX_VALUE, activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY,
                iggId, platform, getThirdPlatformPrice, null);
        itemsLoadingManager.loadItems(listener);
    }

    /**
     * A GPCPaymentPurchaseLimitation value, as the last loadItems found it.
     */
    public int getPurchaseLimit() {
        return (itemsLoadingManager == null ? GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone
                : itemsLoadingManager.getPurchaseLimitation()).getValue();
    }

    public void pay(String itemId, GPCPaymentPayload payload) {
        flow.pay(itemId, payload);
    }

    public void subscribeTo(String itemId, GPCPaymentPayload payload) {
        flow.subscribeTo(itemId, payload);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return flow != null && flow.onActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        if (flow != null) {
            flow.destroy();
        }
        if (itemsLoadingManager != null) {
            itemsLoadingManager.destroy();
        }
    }
}
