package com.garbelix.sdk.agreementsigning.bean;

/**
 * Status values: 1 nothing to sign, 2 a file must be signed, 3 signed within the last 24 hours,
 * 4 not the moment of this inform type.
 */
public class GPCAgreementSigningStatus {
    private int statusValue;
    private GPCAgreementSigningFile agreementSigningFile;

    public int getIGGAgreementSigningStatusValue() {
        return statusValue;
    }

    public void setIGGAgreementSigningStatusValue(int statusValue) {
        this.statusValue = statusValue;
    }

    public void setAgreementSigningFile(GPCAgreementSigningFile agreementSigningFile) {
        this.agreementSigningFile = agreementSigningFile;
    }

    /**
     * The file to be signed (status 2), else the given fallback.
     */
    public GPCAgreementSigningFile prepareFileToBeSigned(GPCAgreementSigningFile fallback) {
        return agreementSigningFile != null ? agreementSigningFile : fallback;
    }
}
