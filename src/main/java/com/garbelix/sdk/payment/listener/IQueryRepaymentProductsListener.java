package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCProduct;

import java.util.List;

public interface IQueryRepaymentProductsListener {
    /**
     * @param hasPurchase whether the store holds an owned purchase of one of the products
     */
    void onQueried(GPCException exception, boolean hasPurchase, List<GPCProduct> products);
}
