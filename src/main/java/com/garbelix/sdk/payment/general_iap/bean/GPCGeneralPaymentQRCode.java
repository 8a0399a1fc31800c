/*
 * Plain mutable holder for four values: a data string, an sn, the related game item and a path.
 * Every field starts null and changes only through its setter, with no checks on what is stored.
 */
package com.garbelix.sdk.payment.general_iap.bean;

import com.garbelix.sdk.payment.bean.GPCGameItem;

public class GPCGeneralPaymentQRCode {

    private String data;
    private String sn;
    private GPCGameItem relatedItem;
    private String path;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public GPCGameItem getRelatedItem() {
        return relatedItem;
    }

    public void setRelatedItem(GPCGameItem relatedItem) {
        this.relatedItem = relatedItem;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
