/*
 * Supplies the verification identifiers from shared SDK state. The IGG id and access key come from
 * the current session, and the game id comes from the shared configuration. These values are
 * looked up on every call, so they follow session and configuration changes. getTag returns a
 * fixed tag for this proxy.
 */
package com.garbelix.sdk.realname;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy;

public class GPCRealNameVerificationDefaultCompatProxy extends GPCSSOTokenDefaultCompatProxy
        implements GPCRealNameVerificationCompatProxy{

    public GPCRealNameVerificationDefaultCompatProxy() {

    }

    @Override
    public String getIGGId() {
        return GPCSessionManager.sharedInstance().currentSession().getIGGId();
    }

    @Override
    public String getGameId() {
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }

    @Override
    public String getAccessKey() {
        return GPCSessionManager.sharedInstance().currentSession().getAccesskey();
    }

    @Override
    public String getTag() {
        return "GPCSDK_REALNAME_VERIFICATION";
    }
}
