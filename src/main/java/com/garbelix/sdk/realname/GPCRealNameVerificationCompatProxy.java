/*
 * Extends SSO token access with the identifiers the verification flow reads.
 */
package com.garbelix.sdk.realname;

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;

public interface GPCRealNameVerificationCompatProxy extends GPCSSOTokenCompatProxy {

    String getIGGId();

    String getGameId();

    String getAccessKey();
}
