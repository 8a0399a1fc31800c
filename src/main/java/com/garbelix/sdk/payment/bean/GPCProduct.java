package com.garbelix.sdk.payment.bean;

/**
 * A store product offered for repayment.
 */
public class GPCProduct {
    public String id;
    public String price;
    public String currencySymbol;
    public String currencyCode;
    public long priceAmountMicros;
}
