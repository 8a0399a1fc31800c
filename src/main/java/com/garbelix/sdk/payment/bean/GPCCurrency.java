package com.garbelix.sdk.payment.bean;

/**
 * Currencies a general payment can be priced in.
 */
public class GPCCurrency {
    public enum Currency {
        USD, RMB
    }

    /**
     * The ISO 4217 code of the currency, e.g. RMB gives "CNY". Item prices are keyed by it.
     */
    public static String getISO4217DisplayName(Currency currency) {
        return currency == Currency.RMB ? "CNY" : currency.name();
    }
}
