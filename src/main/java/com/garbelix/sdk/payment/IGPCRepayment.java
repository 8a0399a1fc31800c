package com.garbelix.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.garbelix.sdk.payment.bean.GPCRepaymentItem;
import com.garbelix.sdk.payment.listener.IGPCRepaymentListener;
import com.garbelix.sdk.payment.listener.IQueryRepaymentProductsListener;

/**
 * Buying an item again that the player was owed, as the ticket service asks for it.
 */
public interface IGPCRepayment {
    void setRepaymentCompatProxy(GPCRepaymentCompatProxy proxy);

    void initialize(@NonNull Activity activity, @NonNull IGPCRepaymentListener repaymentListener);

    void destroy();

    void repay(GPCRepaymentItem repaymentItem);

    void queryProducts(IQueryRepaymentProductsListener queryListener);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
