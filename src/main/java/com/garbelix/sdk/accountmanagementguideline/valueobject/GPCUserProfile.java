package com.garbelix.sdk.accountmanagementguideline.valueobject;

import java.util.List;

/**
 * The logged-in account as the server describes it, with the bindings of the login types the game offers.
 */
public class GPCUserProfile {
    private final String iggId;
    private final String loginType;
    private final List<GPCUserBindingProfile> bindingProfiles;
    private final String realNameVerificationState;

    public GPCUserProfile(String iggId, String loginType, List<GPCUserBindingProfile> bindingProfiles, String realNameVerificationState) {
        this.iggId = iggId;
        this.loginType = loginType;
        this.bindingProfiles = bindingProfiles;
        this.realNameVerificationState = realNameVerificationState;
    }

    public String getIGGID() {
        return iggId;
    }

    /**
     * The login type value of the session the profile was loaded with.
     */
    public String getLoginType() {
        return loginType;
    }

    public List<GPCUserBindingProfile> getBindingProfiles() {
        return bindingProfiles;
    }

    public String getRealNameVerificationState() {
        return realNameVerificationState;
    }
}
