/*
 * Holds one signing popup: the agreements to sign and its localized title, caption and sign button
 * text. It is a plain mutable bean. Each field stays null until its setter runs, and the list is
 * kept as given. GPCAgreementSignedFile extends it with a refuse text, and
 * GPCAgreementSigningStatus hands it out for signing.
 */
package com.garbelix.sdk.agreementsigning.bean;

import java.util.List;

/**
 * The agreements a player is asked to sign, with the popup's localized texts.
 */
public class GPCAgreementSigningFile {
    private List<GPCAgreement> agreements;
    private String localizedTitle;
    private String localizedCaption;
    private String localizedActionSign;

    public List<GPCAgreement> getAgreements() {
        return agreements;
    }

    public void setAgreements(List<GPCAgreement> agreements) {
        this.agreements = agreements;
    }

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    public void setLocalizedTitle(String localizedTitle) {
        this.localizedTitle = localizedTitle;
    }

    public String getLocalizedCaption() {
        return localizedCaption;
    }

    public void setLocalizedCaption(String localizedCaption) {
        this.localizedCaption = localizedCaption;
    }

    public String getLocalizedActionSign() {
        return localizedActionSign;
    }

    public void setLocalizedActionSign(String localizedActionSign) {
        this.localizedActionSign = localizedActionSign;
    }
}
