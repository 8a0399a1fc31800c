package com.garbelix.sdk.payment.flow.composing;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentPurchaseLimitation;

import java.util.List;

/**
 * Loads the items (payment cards) of one pay channel.
 */
public abstract class BasePaymentCardsLoader {

    public interface GPCPaymentCardsLoadedListener {
        /**
         * @param limitation who may not buy now
         */
        void onPaymentCardsLoaded(GPCException exception, List<GPCGameItem> items, GPCPaymentPurchaseLimitation limitation);

        /**
         * Loading failed; these are the items of the last load that did not.
         */
        void onCachedPaymentCardsLoaded(List<GPCGameItem> items);
    }

    public abstract void loadItems(GPCPaymentCardsLoadedListener listener);
}
