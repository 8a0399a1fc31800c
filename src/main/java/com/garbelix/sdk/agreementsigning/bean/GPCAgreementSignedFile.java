package com.garbelix.sdk.agreementsigning.bean;

/**
 * The agreements a player has signed, as the settings page shows them, with a refuse action.
 */
public class GPCAgreementSignedFile extends GPCAgreementSigningFile {
    private String localizedActionRefuse;

    public String getLocalizedActionRefuse() {
        return localizedActionRefuse;
    }

    public void setlocalizedActionRefuse(String localizedActionRefuse) {
        this.localizedActionRefuse = localizedActionRefuse;
    }
}
