/*
 * Reads the game id from the current configuration and the account id from the current session on
 * each access.
 */
package com.garbelix.sdk.ingamereporting

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.account.GPCSessionManager

class GPCInGameReportingDefaultCompatProxy: GPCInGameReportingCompatProxy {
    override val gameId: String?
        get() {
            return GPCConfigurationManager.sharedInstance().configuration().gameId
        }

    override val IGGID: String?
        get() {
            return GPCSessionManager.sharedInstance().currentSession().iggId
        }
}
