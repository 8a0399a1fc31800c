/*
 * Runs a repayment purchase on the Google Play payment type by wrapping a PaymentFlow, a
 * GPCPaymentItemsLoadingManager and a GPCTransactionQuerier, and turns their callbacks into
 * IGPCRepaymentListener events. initialize builds all three and calls prepare on the flow with
 * this object as the state listener. The instance counts as initialized only once
 * onGPCPurchasePreparingFinished arrives, and as available only if that preparation had no error.
 * repay stores its item in pendingItem before paying, so each later purchase callback reports
 * against the last item passed to repay. queryProducts loads items, keeps the filtered products in
 * a shared ProductHolder and asks the querier whether any owned purchase matches one of them.
 */
package com.garbelix.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCProduct;
import com.garbelix.sdk.payment.bean.GPCRepaymentItem;
import com.garbelix.sdk.payment.flow.PaymentFlow;
import com.garbelix.sdk.payment.flow.composing.GPCPaymentItemsLoadingManager;
import com.garbelix.sdk.payment.flow.listener.IGPCLoadItemsListener;
import com.garbelix.sdk.payment.flow.listener.IGPCPurchaseStateListener;
import com.garbelix.sdk.payment.flow.purchase.GPCTransactionQuerier;
import com.garbelix.sdk.payment.listener.IGPCRepaymentListener;
import com.garbelix.sdk.payment.listener.IQueryRepaymentProductsListener;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GPCRepayment implements IGPCRepayment, IGPCPurchaseStateListener {
    private static final String TAG = "GPCRepayment";
    private Activity activity;
    private PaymentFlow purchaseFlow;
    private GPCPaymentItemsLoadingManager itemsLoadingManager;
    private GPCTransactionQuerier transactionQuerier;
    private IGPCRepaymentListener repaymentListener;
    /**
     * Page size handed to the loading manager when initialize builds it; changing it through
     * setLoadItemLimit afterwards does not affect a manager that already exists.
     */
    private int loadItemLimit = 100;
    /**
     * Stops overlapping initialize calls: compareAndSet lets only the first caller through, and
     * onGPCPurchasePreparingFinished clears it again.
     */
    private AtomicBoolean initializing = new AtomicBoolean(false);
    /**
     * Set by the preparation callback, not by initialize itself, so a second initialize made
     * before preparation finishes is stopped by initializing instead.
     */
    private boolean initialized = false;
    /**
     * Item of the most recent repay that passed the availability check; it stays null until then.
     */
    private GPCRepaymentItem pendingItem;
    /**
     * Supplies the iggid read by initialize, so replacing it through setRepaymentCompatProxy only
     * matters if done before initialize.
     */
    private GPCRepaymentCompatProxy compatProxy = new GPCRepaymentDefaultCompatProxy();
    /**
     * Shared with every ItemsLoadListener, so products from one load can stand in when a later
     * load yields none.
     */
    private ProductHolder productHolder = new ProductHolder();
    /**
     * True only when preparation finished without an error.
     */
    private boolean available = false;


    @Override
    public void setRepaymentCompatProxy(GPCRepaymentCompatProxy proxy) {
        compatProxy = proxy;
    }

    @Override
    public void initialize(@NonNull Activity activity, @NonNull IGPCRepaymentListener repaymentListener) {
        // Once preparation has finished, even with an error, further initialize calls return here,
        // so a failed preparation cannot be retried on this instance.
        if(initialized) {
            LogUtils.w(TAG, "Do not repeatedly call initialize !");
            return;
        }
        if(!initializing.compareAndSet(false, true)) {
            LogUtils.w(TAG, "Do not call initialize while it is initializing now !");
            return;
        }
        this.activity = activity;
        // Read once, and the same iggid goes to both the flow and the loading manager.
        String iggid = compatProxy.getIGGID();

        purchaseFlow = new PaymentFlow(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY, GPCConfigurationManager.sharedInstance()
                .configuration().getGameId(), iggid);
        itemsLoadingManager = new GPCPaymentItemsLoadingManager(
                loadItemLimit,
                activity,
                GPCSDKConstant.PaymentType.GOOGLE_PLAY,
                iggid,
                "android",
                true,
                null);
        transactionQuerier = new GPCTransactionQuerier(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY);
        this.repaymentListener = repaymentListener;
        // Completion is reported to onGPCPurchasePreparingFinished; until it arrives, isAvailable
        // is false and repay fails at once.
        purchaseFlow.prepare(this);
    }

    @Override
    public void destroy() {
        // Each helper is null if initialize never ran, hence the null checks.
        if(purchaseFlow != null) {
            purchaseFlow.destroy();
        }
        if(itemsLoadingManager != null) {
            itemsLoadingManager.destroy();
        }

        if(transactionQuerier != null) {
            transactionQuerier.destroy();
        }
    }

    /**
     * Needs all three: preparation finished, no initialize in progress, and no preparation error.
     */
    private boolean isAvailable() {
        return available && !initializing.get() && initialized;
    }

    @Override
    public void repay(GPCRepaymentItem repaymentItem) {
        // Rejection uses the same error code as a failed purchase start, and pendingItem is left
        // unchanged.
        if(!isAvailable()) {
            repaymentListener.onRepaymentFailed(GPCExceptionUtils.instantiatedException(
                    "121001",
                    "10"),
                    repaymentItem);
            return;
        }
        // The purchasing event is sent before pay is called, so it comes before any result the
        // flow reports for this item.
        repaymentListener.onTransactionPurchasePurchasing(GPCException.noneException(), repaymentItem);
        pendingItem = repaymentItem;
        purchaseFlow.pay(repaymentItem.id, null);
    }

    @Override
    public void queryProducts(final IQueryRepaymentProductsListener queryListener) {
        // A new ItemsLoadListener per call gives each query its own queryStarted flag, while
        // productHolder is shared across calls.
        itemsLoadingManager.loadItems(new ItemsLoadListener(transactionQuerier, productHolder, queryListener));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result handling is left to the flow, and its return value is passed back unchanged.
        return purchaseFlow.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem gameItem) {
    }

    @Override
    public void onGPCPurchasePreparingFinished(GPCException exception) {
        // Preparation ends the initializing phase whether or not it succeeded; an error leaves the
        // instance initialized but unavailable, so repay keeps failing.
        initialized = true;
        initializing.set(false);
        if(exception.isNone()) {
            available = true;
        } else {
            available = false;
        }
    }

    @Override
    public void onGPCPurchaseStartingFinished(GPCException exception) {
        // A failed start is reported with the same code as repay on an unavailable instance.
        if (exception.isOccurred()) {
            repaymentListener.onRepaymentFailed(GPCExceptionUtils.instantiatedException(
                    "121001",
                    "10"),
                    pendingItem);
        }
    }

    @Override
    public void onGPCPurchaseFinished(GPCException exception, GPCPaymentClientPurchase clientPurchase, GPCPaymentGatewayResult gatewayResult) {
        // Reports the finished stage with a none exception, whatever exception and results the
        // flow passes in.
        repaymentListener.onTransactionPurchaseFinished(GPCException.noneException(), pendingItem);
    }

    @Override
    public void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException exception, String message) {
        LogUtils.i(TAG, "PurchaseFailedDueToThePendingPurchaseOfTheSameItem");
        // A pending purchase of the same item gets its own error code, separate from the codes
        // used in onGPCPurchaseFailed.
        repaymentListener.onTransactionPurchaseFailed(GPCExceptionUtils.instantiatedException(
                "121005",
                "10"),
                pendingItem);
    }

    @Override
    public void onGPCPurchaseFailed(GPCException exception, GPCPayment.GPCPurchaseFailureType type, GPCPaymentClientPurchase clientPurchase) {
        // IGG_GATEWAY goes to onGatewayFailed; IAB_CANCELED and every other type go to
        // onTransactionPurchaseFailed, each with a different code.
        if(type == GPCPayment.GPCPurchaseFailureType.IGG_GATEWAY) {
            repaymentListener.onGatewayFailed(GPCExceptionUtils.instantiatedException(
                    "121002",
                    "10"),
                    pendingItem);
        } else if(type == GPCPayment.GPCPurchaseFailureType.IAB_CANCELED){
            repaymentListener.onTransactionPurchaseFailed(GPCExceptionUtils.instantiatedException(
                    "121004",
                    "10"),
                    pendingItem);
        }  else {
            repaymentListener.onTransactionPurchaseFailed(GPCExceptionUtils.instantiatedException(
                    "121003",
                    "10"),
                    pendingItem);
        }
    }

    @Override
    public void onGPCPurchaseSuccessFromPlatfrom(GPCPaymentClientPurchase data) {
        // Success on the platform side is reported as purchased, for the same pendingItem that
        // onGPCPurchaseFinished reports.
        repaymentListener.onTransactionPurchasePurchased(GPCException.noneException(), pendingItem);
    }

    public void setLoadItemLimit(int limit) {
        loadItemLimit = limit;
    }

    /**
     * Links an item load to a transaction query: whichever load callback arrives first starts one
     * query, and queryListener is answered from its result.
     */
    private static class ItemsLoadListener implements IGPCLoadItemsListener {
        private IQueryRepaymentProductsListener queryListener;
        private GPCTransactionQuerier transactionQuerier;
        /**
         * Keeps it to one transaction query per listener even when both the cache callback and the
         * full-load callback fire.
         */
        private boolean queryStarted = false;
        private ProductHolder productHolder;

        public ItemsLoadListener(GPCTransactionQuerier transactionQuerier,
                                 ProductHolder productHolder,
                                 IQueryRepaymentProductsListener queryListener) {
            this.transactionQuerier = transactionQuerier;
            this.queryListener = queryListener;
            this.productHolder = productHolder;
        }

        @Override
        public void onPaymentItemsLoadFinished(GPCException loadException, List<GPCGameItem> gameItems) {
            // Only a full load updates the shared cache; the cached-item callback just queries.
            cacheProducts(convertToProducts(gameItems));
            queryOwnedProducts(gameItems);
        }

        @Override
        public void onLoadCachePaymentItemsFinished(List<GPCGameItem> cacheGameItems) {
            queryOwnedProducts(cacheGameItems);
        }

        private void queryOwnedProducts(List<GPCGameItem> gameItems) {
            List<GPCProduct> products = convertToProducts(gameItems);
            // Example: if every loaded item has a category other than 11, the list is empty and
            // the products from an earlier load are used, which may still be null.
            if(products == null || products.size() == 0) {
                // fall back to the products cached by an earlier load
                products = productHolder.getProducts();
            }
            if(!queryStarted && queryListener != null) {
                queryStarted = true;
                // Final copy so the anonymous listener below can capture it.
                final List<GPCProduct> cachedProducts = products;
                transactionQuerier.queryTransactions(new GPCTransactionQuerier.GPCQueryTransactionListener() {
                    @Override
                    public void onQueriedFinish(GPCException e, List<GPCPaymentClientPurchase> dataList) {
                        LogUtils.i(TAG, "query transactions finish");
                        // The querier's exception is not forwarded; this callback always passes a
                        // none exception plus whether any owned purchase matches.
                        queryListener.onQueried(GPCException.noneException(),
                                hasMatchingPurchase(dataList, cachedProducts), cachedProducts);
                    }
                });
            }
        }

        /**
         * Returns true at the first purchase whose SKU equals a product id; for products with ids
         * "5" and "7" and a purchase SKU "7" it returns true, and TextUtils.equals also treats two
         * nulls as equal.
         */
        private boolean hasMatchingPurchase(List<GPCPaymentClientPurchase> clientPurchases, List<GPCProduct> products) {
            if(clientPurchases == null || clientPurchases.size() == 0 || products == null || products.size() == 0) {
                return false;
            }
            for(GPCPaymentClientPurchase clientPurchase : clientPurchases) {
                for(GPCProduct product : products) {
                    if(TextUtils.equals(product.id, clientPurchase.getSku())) {
                        LogUtils.i(TAG, "find a order with same order id from orders.");
                        return true;
                    }
                }
            }
            return false;
        }

        private void cacheProducts(List<GPCProduct> products) {
            // A null or empty list never overwrites products cached earlier.
            if(products != null && products.size() > 0) {
                productHolder.setProducts(products);
            }
        }

        private List<GPCProduct> convertToProducts(List<GPCGameItem> gameItems) {
            // Always returns a list, empty for null or empty input, so callers only meet null
            // through ProductHolder.
            List<GPCProduct> products = new ArrayList<>();
            if(gameItems != null && gameItems.size() > 0) {
                for (GPCGameItem gameItem : gameItems) {
                    // only items of category 11 are offered as repayment products
                    if(gameItem.getCategory() == 11) {
                        GPCProduct product = new GPCProduct();
                        // The numeric item id is turned into a string, which is what
                        // hasMatchingPurchase compares with purchase SKUs.
                        product.id = String.valueOf(gameItem.getId());
                        product.price = gameItem.getPurchase().getThirdPlatformOriginalCurrencyPrice();
                        // Only the currency code is carried over; the symbol stays empty.
                        product.currencySymbol = "";
                        product.currencyCode = gameItem.getPurchase().getThirdPlatformPriceCurrencyCode();
                        product.priceAmountMicros = gameItem.getPurchase().getGooglePlayPriceAmountMicros();
                        products.add(product);
                    }
                }
            }
            return products;
        }
    }

    /**
     * Mutable box so the listeners and this instance see the same product list; it holds null
     * until a load yields at least one product.
     */
    private static class ProductHolder {
        private List<GPCProduct> products;

        public void setProducts(List<GPCProduct> products) {
            this.products = products;
        }

        public List<GPCProduct> getProducts() {
            return products;
        }
    }

}
