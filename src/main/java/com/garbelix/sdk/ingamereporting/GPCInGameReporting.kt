/*
 * Sends a player report for a rule violation. The game id and account id come from a replaceable
 * proxy, and the server id and character name come from the current configuration. A new
 * ModularInGameReportingService, built for the game id, sends the report.
 */
package com.garbelix.sdk.ingamereporting

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.ingamereporting.bean.GPCRuleViolation
import com.garbelix.sdk.ingamereporting.listener.GPCInGameReportingListener
import com.garbelix.sdk.ingamereporting.service.ModularInGameReportingService

class GPCInGameReporting {
    private var compatProxy: GPCInGameReportingCompatProxy = GPCInGameReportingDefaultCompatProxy()

    fun setCompatProxy(proxy: GPCInGameReportingCompatProxy) {
        compatProxy = proxy
    }

    @Throws(RuntimeException::class)
    fun report(violation: GPCRuleViolation, listener: GPCInGameReportingListener) {
        // A missing game id or account id ends the call with a NullPointerException before
        // anything is sent.
        val gameId = compatProxy.gameId ?: throw NullPointerException()
        val service = ModularInGameReportingService(gameId)
        val serverId = GPCConfigurationManager.sharedInstance().configuration().gameDelegate.serverInfo.serverId
        val iggid = compatProxy.IGGID ?: throw NullPointerException()
        val charName = GPCConfigurationManager.sharedInstance().configuration().gameDelegate.character.charName
        service.report(iggid, charName, serverId, violation, listener)
    }
}
