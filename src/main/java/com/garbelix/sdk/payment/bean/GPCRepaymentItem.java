package com.garbelix.sdk.payment.bean;

/**
 * The item a repayment buys; id is the store product id (the item id).
 */
public class GPCRepaymentItem {
    public String id;

    public GPCRepaymentItem(String id) {
        this.id = id;
    }
}
