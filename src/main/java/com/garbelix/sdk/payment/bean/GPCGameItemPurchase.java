package com.garbelix.sdk.payment.bean;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * The prices of one item: the server's price in each currency (ISO 4217 code to amount), and the
 * third platform's (Google Play's) price. Until the store's price is read, the third platform price
 * is the server's USD price.
 */
public class GPCGameItemPurchase implements Serializable {
    private final HashMap<String, Double> prices = new HashMap<>();
    private GPCCurrency.Currency currency = GPCCurrency.Currency.USD;
    private long googlePlayPriceAmountMicros;
    private String thirdPlatformPriceCurrencyCode = "USD";
    private String thirdPlatformCurrencyPrice;
    private String thirdPlatformOriginalCurrencyPrice;

    GPCGameItemPurchase(JSONObject json) {
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                prices.put(key, json.optDouble(key));
            }
        }
        Double usd = prices.get("USD");
        if (usd != null) {
            googlePlayPriceAmountMicros = Math.round(usd * 1000000);
            thirdPlatformCurrencyPrice = String.format(Locale.US, "$%.2f", usd);
            thirdPlatformOriginalCurrencyPrice = thirdPlatformCurrencyPrice;
        }
    }

    public void setCurrency(GPCCurrency.Currency currency) {
        this.currency = currency;
    }

    /**
     * The price in the currency set, as a plain decimal such as "6.00". Throws when the server gave
     * no price in that currency.
     */
    public String getFormattedPrice() {
        Double price = prices.get(GPCCurrency.getISO4217DisplayName(currency));
        if (price == null) {
            throw new IllegalStateException("no price in " + currency);
        }
        return String.format(Locale.US, "%.2f", price);
    }

    /**
     * Takes the store's price of the item.
     */
    public void setThirdPlatformPrice(long priceAmountMicros, String currencyCode, String price, String originalPrice) {
        googlePlayPriceAmountMicros = priceAmountMicros;
        thirdPlatformPriceCurrencyCode = currencyCode;
        thirdPlatformCurrencyPrice = price;
        thirdPlatformOriginalCurrencyPrice = originalPrice;
    }

    public long getGooglePlayPriceAmountMicros() {
        return googlePlayPriceAmountMicros;
    }

    public String getThirdPlatformPriceCurrencyCode() {
        return thirdPlatformPriceCurrencyCode;
    }

    public String getThirdPlatformCurrencyPrice() {
        return thirdPlatformCurrencyPrice;
    }

    public String getThirdPlatformOriginalCurrencyPrice() {
        return thirdPlatformOriginalCurrencyPrice;
    }
}
