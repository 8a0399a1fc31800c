/*
 * Answers getIGGID from the session manager's current session at each call, so the result follows
 * session changes.
 */
package com.garbelix.sdk.payment;

import com.garbelix.sdk.account.GPCSessionManager;

/**
 * The account of the current session.
 */
public class GPCRepaymentDefaultCompatProxy implements GPCRepaymentCompatProxy {
    @Override
    public String getIGGID() {
        return GPCSessionManager.sharedInstance().currentSession().getIGGId();
    }
}
