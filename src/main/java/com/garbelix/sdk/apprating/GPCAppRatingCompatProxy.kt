/*
 * Extends the SSO token proxy with the game id and IGG id that the rating uses.
 */
package com.garbelix.sdk.apprating

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy

interface GPCAppRatingCompatProxy : GPCSSOTokenCompatProxy {
    val gameId: String
    val iGGId: String
}
