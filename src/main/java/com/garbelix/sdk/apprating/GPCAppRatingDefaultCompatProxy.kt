package com.garbelix.sdk.apprating

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.account.GPCSessionManager
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy

/**
 * Game id from the configuration and IGG id from the current session, read on each access.
 */
class GPCAppRatingDefaultCompatProxy : GPCSSOTokenDefaultCompatProxy(), GPCAppRatingCompatProxy {

    override fun getTag(): String {
        return "GPCSDK_APP_RATING"
    }

    override val gameId: String
        get() = GPCConfigurationManager.sharedInstance().configuration().gameId ?: ""

    override val iGGId: String
        get() = GPCSessionManager.sharedInstance().currentSession()?.getIGGId() ?: ""
}
