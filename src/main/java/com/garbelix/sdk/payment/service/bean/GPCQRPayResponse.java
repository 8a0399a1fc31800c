package com.garbelix.sdk.payment.service.bean;

/**
 * A QR-code order: the code's content and the order's serial number.
 */
public class GPCQRPayResponse {
    private final String codeURL;
    private final String sn;

    public GPCQRPayResponse(String codeURL, String sn) {
        this.codeURL = codeURL;
        this.sn = sn;
    }

    public String getCodeURL() {
        return codeURL;
    }

    public String getSn() {
        return sn;
    }
}
