package com.garbelix.sdk.eventcollection.internal.packet

/**
 * Who and where a packet of events comes from: the account, the game and the device's ids.
 */
class EventPacketContext(
    val IGGID: String?,
    val gameId: String?,
    val UIID: String?,
    val UDID: String?,
    val ADID: String?,
    val OAID: String? = "",
    val sessionId: String = ""
)
