/*
 * Default proxy that reads the game id and secret key from the shared configuration and the IGGID
 * from the current session, returning an empty game id when none is configured and a null IGGID
 * when no session exists.
 */
package com.garbelix.sdk.agreementsigning

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.account.GPCSessionManager
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy

class GPCAgreementSigningDefaultCompatProxy : GPCSSOTokenDefaultCompatProxy(), GPCAgreementSigningCompatProxy {

    override fun getTag(): String {
        return "TAG_AGREEMENT_SIGNING"
    }

    override fun getSecretKey(): String? {
        return GPCConfigurationManager.sharedInstance().configuration().secretKey
    }

    override fun getGameId(): String {
        return GPCConfigurationManager.sharedInstance().configuration().gameId ?: ""
    }

    override fun getIGGID(): String? {
        return GPCSessionManager.sharedInstance().currentSession()?.getIGGId()
    }

}
