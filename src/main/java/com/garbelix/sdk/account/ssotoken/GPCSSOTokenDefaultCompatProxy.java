/*
 * Obtains a web SSO token for GPCSessionManager's current session and relays the session's answer
 * unchanged. getTag() is passed as the consumer tag; it is empty here and subclasses override it.
 * With no current session it answers 111706 with an empty token at once, without a request.
 */
package com.garbelix.sdk.account.ssotoken;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;

/**
 * Gets the web SSO token from the current session, under the consumer tag that subclasses name.
 */
public class GPCSSOTokenDefaultCompatProxy implements GPCSSOTokenCompatProxy {

    public String getTag() {
        return "";
    }

    @Override
    public void getSSOTokenForWeb(final GPCGetWebSSOTokenListener listener) {
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        if (session == null) {
            listener.onComplete(GPCException.exception("111706", "10"), "");
            return;
        }
        session.requestSSOTokenForWeb(getTag(), new GPCSession.GPCRequestSSOTokenForWebListener() {
            @Override
            public void onComplete(GPCException exception, String token) {
                listener.onComplete(exception, token);
            }
        });
    }
}
