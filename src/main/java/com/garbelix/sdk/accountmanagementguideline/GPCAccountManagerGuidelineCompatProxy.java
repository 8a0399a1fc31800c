package com.garbelix.sdk.accountmanagementguideline;

import com.garbelix.sdk.account.GPCSession;

import java.util.List;

/**
 * The game's side of the guideline: the session to work with and the login types (values) it offers.
 */
public interface GPCAccountManagerGuidelineCompatProxy {
    GPCSession getIGGSession();

    List<String> getSupportedLoginTypes();
}
