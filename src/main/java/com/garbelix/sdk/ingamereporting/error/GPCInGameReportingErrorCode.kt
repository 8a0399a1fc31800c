/*
 * Holds four string codes that both report response listeners pass to GPCExceptionUtils to
 * classify a report that did not succeed.
 */
package com.garbelix.sdk.ingamereporting.error

/**
 * Error codes reported by the in-game reporting service.
 */
interface GPCInGameReportingErrorCode {

    companion object {
        const val IN_GAME_REPORTING_ERROR_FOR_UNKNOW = "370101"
        const val IN_GAME_REPORTING_ERROR_FOR_SYSTEM_NETWORK = "370102"
        const val IN_GAME_REPORTING_ERROR_FOR_REMOTE_DATA = "370103"
        const val IN_GAME_REPORTING_ERROR_FOR_BUSINESS = "370104"
    }
}
