/*
 * Supplies identity values to a compact component: the current session's account ID, the SDK's
 * game ID, and fixed family and tag strings. Token behaviour is inherited from the default SSO
 * proxy.
 */
package org.cocos2dx.javascript;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenDefaultCompatProxy;
import com.syvitia.tsh.compact.TSHCompactProxy;

import org.jetbrains.annotations.NotNull;

public class TSHCompactDefaultProxy extends IGGSSOTokenDefaultCompatProxy implements TSHCompactProxy {
    @NonNull
    @Override
    public String getIGGID() {
        // An empty string is returned when there is no session or its ID is blank, which keeps the
        // @NonNull contract.
        if (IGGSessionManager.sharedInstance().currentSession() != null && !TextUtils.isEmpty(IGGSessionManager.sharedInstance().currentSession().getIGGId())) {
            return IGGSessionManager.sharedInstance().currentSession().getIGGId();
        }
        return "";
    }

    @NonNull
    @Override
    public String getGameId() {
        return IGGSDK.kungfu().getGameId();
    }

    @NotNull
    @Override
    public String getFamily() {
        return "IGG";
    }

    @Override
    public String getTag() {
        return "IGGSDK_TSH";
    }
}
