package com.garbelix.sdk;

/**
 * Set while the app is under a store's compliance review: payments are then made with this
 * wallet as mock payments.
 */
public class GPCComplianceReviewConfiguration {
    private final String walletId;

    public GPCComplianceReviewConfiguration(String walletId) {
        this.walletId = walletId;
    }

    public String getWalletId() {
        return walletId;
    }
}
