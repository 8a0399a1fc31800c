package com.garbelix.sdk.eventcollection.internal.trigger

import com.garbelix.sdk.eventcollection.internal.bean.EventPacket

/**
 * Decides when a packet is uploaded (flushed), and hears that it was.
 */
interface Trigger {
    fun shouldFlush(packet: EventPacket): Boolean

    fun flushed(packet: EventPacket)
}
