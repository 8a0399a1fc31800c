package com.garbelix.sdk.ingamereporting.service

import com.garbelix.sdk.ingamereporting.bean.GPCRuleViolation
import com.garbelix.sdk.ingamereporting.listener.GPCInGameReportingListener

/**
 * Implementations validate input and throw RuntimeException before any request is sent, so the
 * listener is not called on that path; otherwise the result arrives through listener.onFinish.
 */
interface InGameReportingService {
    /**
     * Report user behavior
     * @param IGGID current user's IGG ID
     * @param nickname current game user's nickname
     * @param serverId current game user's serverId
     * @param violation rule
     * @param listener result callback
     */
    @Throws(RuntimeException::class)
    fun report(
            IGGID: String,
            nickname: String,
            serverId: Int,
            violation: GPCRuleViolation,
            listener: GPCInGameReportingListener
    )
}
