/*
 * Supplies the game id, secret key, IGGID and, via the SSO proxy, web tokens.
 */
package com.garbelix.sdk.agreementsigning

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy

interface GPCAgreementSigningCompatProxy : GPCSSOTokenCompatProxy {

    fun getGameId(): String

    fun getSecretKey(): String?

    fun getIGGID(): String?

}
