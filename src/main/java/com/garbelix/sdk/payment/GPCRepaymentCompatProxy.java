package com.garbelix.sdk.payment;

/**
 * Where a repayment takes the account it buys for.
 */
public interface GPCRepaymentCompatProxy {
    String getIGGID();
}
