package com.garbelix.sdk.accountmanagementguideline.loginscene;

/**
 * Whether the signed-in passport is bound to an account (and which), with the context to log in.
 */
public class GPCPassportLoginResult {
    private final boolean hasBound;
    private final String iggId;
    private final GPCPassportLoginContext context;

    GPCPassportLoginResult(boolean hasBound, String iggId, GPCPassportLoginContext context) {
        this.hasBound = hasBound;
        this.iggId = iggId;
        this.context = context;
    }

    public boolean isHasBound() {
        return hasBound;
    }

    public String getIGGId() {
        return iggId;
    }

    public GPCPassportLoginContext getContext() {
        return context;
    }
}
