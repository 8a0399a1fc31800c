/*
 * Wraps the list of agreements the game assigns, as GPCAssignedAgreementsRequestListener receives
 * it; it is null until setAgreements runs.
 */
package com.garbelix.sdk.agreementsigning.bean;

import java.util.List;

/**
 * All agreements the game assigns.
 */
public class GPCAssignedAgreements {
    private List<GPCAgreement> agreements;

    public List<GPCAgreement> getAgreements() {
        return agreements;
    }

    public void setAgreements(List<GPCAgreement> agreements) {
        this.agreements = agreements;
    }
}
