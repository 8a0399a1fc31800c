package com.garbelix.sdk.accountmanagementguideline;

import com.garbelix.sdk.account.GPCSession;

/**
 * Told when the server no longer accepts the session the guideline works with.
 */
public interface GPCAccountManagementGuidelineDelegate {
    void onSessionExpired(GPCSession session);
}
