package com.garbelix.sdk.ingamereporting

/**
 * Supplies the game id and account id used when filing a report.
 */
interface GPCInGameReportingCompatProxy {
    val gameId: String?
    val IGGID: String?
}
