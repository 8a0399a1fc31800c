/*
 * Plain holder filled only through setters and with no getters, so its values can be read only by
 * reflection, as a JSON serializer does; every value is a String, even numeric ones such as price
 * and point, and fields never set stay null.
 */
package org.cocos2dx.javascript;

/**
 * An item of the shop as the game's script reads it (JSON, field names as keys).
 */
public class ShopItemForGame {
    /**
     * Field names are the JSON keys, so renaming a field changes what the script reads.
     */
    private String associatedSubscriptionItemId;
    private String title;
    private String category;
    private String creditRate;
    private String flag;
    private String freePoint;
    private String itemId;
    private String point;
    private String currency;
    /**
     * Price is kept as text just as given, so any formatting, such as currency symbols or
     * decimals, is whatever the caller put in.
     */
    private String price;
    private String showText;
    private String itemType;

    public void setAssociatedSubscriptionItemId(String associatedSubscriptionItemId) {
        this.associatedSubscriptionItemId = associatedSubscriptionItemId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCreditRate(String creditRate) {
        this.creditRate = creditRate;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setFreePoint(String freePoint) {
        this.freePoint = freePoint;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }
}
