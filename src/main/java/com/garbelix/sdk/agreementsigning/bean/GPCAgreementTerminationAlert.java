/*
 * Holds the texts of the alert that asks the player to confirm withdrawing consent: a title, a
 * caption and two buttons, one to dismiss and one to terminate. It reaches callers together with a
 * GPCAgreementSignedFile through GPCAssignedAgreementsRequestForTerminationListener. Each field
 * stays null until its setter runs.
 */
package com.garbelix.sdk.agreementsigning.bean;

/**
 * Texts of the alert that confirms withdrawing consent.
 */
public class GPCAgreementTerminationAlert {
    private String localizedTitle;
    private String localizedCaption;
    private String localizedActionDismiss;
    private String localizedActionTerminate;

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

    public String getLocalizedActionDismiss() {
        return localizedActionDismiss;
    }

    public void setLocalizedActionDismiss(String localizedActionDismiss) {
        this.localizedActionDismiss = localizedActionDismiss;
    }

    /**
     * Label of the button that goes ahead with termination, as opposed to the dismiss one.
     */
    public String getLocalizedActionTerminate() {
        return localizedActionTerminate;
    }

    public void setLocalizedActionTerminate(String localizedActionTerminate) {
        this.localizedActionTerminate = localizedActionTerminate;
    }
}
