/*
 * Asks the payment service for a channel's items together with the user limitation, and turns the
 * answer into one of the loader listener's two callbacks. A static map shared by all instances
 * keeps the last good item list for each account and channel.
 */
package com.garbelix.sdk.payment.flow.composing;

import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.listener.PaymentItemsListener;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.utils.factory.PaymentFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a channel's items and the purchase limitation from the payment server. The items of the
 * last good load of each account and channel stand in when a load fails.
 */
public class GPCPaymentCardsLoader extends BasePaymentCardsLoader {
    /**
     * Keyed iggId, a slash, then channelName, e.g. iggId 7 and channel "web" give "7/web"; reads
     * and writes hold the map's own lock.
     */
    private static final Map<String, List<GPCGameItem>> CACHE = new HashMap<>();
    protected String iggId;
    protected String channelName;
    protected PaymentService service = PaymentFactory.getPaymentService();

    public GPCPaymentCardsLoader(String iggId, String channelName) {
        this.iggId = iggId;
        this.channelName = channelName;
    }

    @Override
    public void loadItems(GPCPaymentCardsLoadedListener listener) {
        // A null platform is dropped from the request by PaymentService.params, and true asks for
        // the limitation as well.
        service.loadItemsAndUserLimit(iggId, channelName, null, true, getServiceResultListener(listener));
    }

    protected PaymentItemsListener getServiceResultListener(final GPCPaymentCardsLoadedListener listener) {
        final String key = iggId + "/" + channelName;
        return (exception, items, limitation) -> {
            List<GPCGameItem> cached;
            // Storing and reading under one lock lets a failed load see a list that another
            // loader's success has just stored for the same key.
            synchronized (CACHE) {
                if (exception.isNone()) {
                    CACHE.put(key, items);
                }
                cached = CACHE.get(key);
            }
            // A failure with a cached list gives the cache; a success, or a failure with nothing
            // cached, gives the server's answer, with null items becoming an empty list.
            if (exception.isOccurred() && cached != null) {
                listener.onCachedPaymentCardsLoaded(cached);
            } else {
                listener.onPaymentCardsLoaded(exception, items != null ? items : new ArrayList<>(), limitation);
            }
        };
    }
}
