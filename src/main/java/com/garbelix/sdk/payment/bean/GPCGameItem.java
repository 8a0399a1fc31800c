/*
 * Reads one shop item from the payment server's JSON into a serializable bean; fromJSON fills it
 * and the getters only read. Its prices go to a GPCGameItemPurchase, which the item owns and hands
 * out for currency and store-price updates.
 */
package com.garbelix.sdk.payment.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An item of the game's shop, as the payment server lists it.
 */
public class GPCGameItem implements Serializable {
    private int id;
    private String title;
    private int category;
    private int type;
    private int point;
    private int freePoints;
    private String creditRate;
    private int flag;
    private int associatedSubscriptionItemId;
    private GPCGameItemPurchase purchase;

    /**
     * The opt reads turn a missing number into 0 and a missing text into an empty string, so a
     * sparse object still yields an item.
     */
    public static GPCGameItem fromJSON(JSONObject json) {
        GPCGameItem item = new GPCGameItem();
        item.id = json.optInt("id");
        item.title = json.optString("title");
        item.category = json.optInt("category");
        item.type = json.optInt("type");
        item.point = json.optInt("point");
        item.freePoints = json.optInt("free_points");
        item.creditRate = json.optString("credit_rate");
        item.flag = json.optInt("flag");
        item.associatedSubscriptionItemId = json.optInt("associated_subscription_item_id");
        // A missing "prices" object gives null here, which the purchase constructor treats as no
        // server prices, leaving the store price unset.
        item.purchase = new GPCGameItemPurchase(json.optJSONObject("prices"));
        return item;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getCategory() {
        return category;
    }

    /**
     * 2 is a subscription.
     */
    public int getType() {
        return type;
    }

    public int getPoint() {
        return point;
    }

    public int getFreePoints() {
        return freePoints;
    }

    public String getCreditRate() {
        return creditRate;
    }

    public int getFlag() {
        return flag;
    }

    public int getAssociatedSubscriptionItemId() {
        return associatedSubscriptionItemId;
    }

    public GPCGameItemPurchase getPurchase() {
        return purchase;
    }
}
