/*
 * Wraps a cards loader and a store payment client: it loads a platform's items, trims them to a
 * limit and, when asked, overwrites each item's price with the store's listing before handing the
 * list to the caller. The limitation of the last non-cached load is kept for later reads. The
 * client is created and its init started in the constructor, and destroy releases it.
 */
package com.garbelix.sdk.payment.flow.composing;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.sdk.payment.flow.client.PaymentClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the items of a platform, at most limit of them, with the store's prices where asked for
 * and the store lists the item, else the server's.
 */
public class GPCPaymentItemsLoadingManager {
    private final int limit;
    private final boolean thirdPlatformPrice;
    private final BasePaymentCardsLoader cardsLoader;
    private final PaymentClient client;
    /**
     * Stays None until a non-cached load arrives; cached loads leave it unchanged.
     */
    private GPCPaymentPurchaseLimitation limitation = GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone;

    /**
     * @param cardsLoader null for the payment server's loader of the platform
     */
    public GPCPaymentItemsLoadingManager(int limit, Activity activity, GPCSDKConstant.PaymentType paymentType, String iggId,
                                         String platform, boolean thirdPlatformPrice, BasePaymentCardsLoader cardsLoader) {
        this.limit = limit;
        this.thirdPlatformPrice = thirdPlatformPrice;
        this.cardsLoader = cardsLoader != null ? cardsLoader : new GPCPaymentCardsLoader(iggId, platform);
        client = new PaymentClient(activity, paymentType);
        client.init(exception -> {
        });
    }

    public void loadItems(final GPCPayment.GPCPaymentItemsListener listener) {
        cardsLoader.loadItems(new BasePaymentCardsLoader.GPCPaymentCardsLoadedListener() {
            @Override
            public void onPaymentCardsLoaded(final GPCException exception, List<GPCGameItem> items, GPCPaymentPurchaseLimitation limitation) {
                GPCPaymentItemsLoadingManager.this.limitation = limitation;
                // Copies the first limit items, e.g. 12 items with limit 10 keep indices 0 to 9; a
                // list already within the limit is passed on as it is.
                final List<GPCGameItem> loaded = items.size() > limit ? new ArrayList<>(items.subList(0, limit)) : items;
                // No store query is made when prices aren't wanted or there is nothing to price;
                // the load's own exception is passed on either way.
                if (!thirdPlatformPrice || loaded.isEmpty()) {
                    listener.onPaymentItemsLoadFinished(exception, loaded);
                    return;
                }
                List<String> skus = new ArrayList<>();
                for (GPCGameItem item : loaded) {
                    // Store SKUs are the item ids as strings, the same form used below to match
                    // listings back to items.
                    skus.add(String.valueOf(item.getId()));
                }
                client.queryPrices(skus, details -> {
                    // Each listing is matched to items by id; items the store doesn't list keep
                    // the server's price, and an empty listing leaves all of them that way.
                    for (SkuDetails detail : details) {
                        for (GPCGameItem item : loaded) {
                            if (detail.getSku().equals(String.valueOf(item.getId()))) {
                                item.getPurchase().setThirdPlatformPrice(detail.getPriceAmountMicros(),
                                        detail.getPriceCurrencyCode(), detail.getPrice(), detail.getOriginalPrice());
                            }
                        }
                    }
                    listener.onPaymentItemsLoadFinished(exception, loaded);
                });
            }

            @Override
            public void onCachedPaymentCardsLoaded(List<GPCGameItem> items) {
                // Cached items bypass both the limit and the store prices.
                listener.onLoadCachePaymentItemsFinished(items);
            }
        });
    }

    public GPCPaymentPurchaseLimitation getPurchaseLimitation() {
        return limitation;
    }

    public void destroy() {
        client.destroy();
    }
}
