/*
 * Combines flush triggers: a packet should be flushed if any trigger says so, and an empty list
 * gives false.
 */
package com.garbelix.sdk.eventcollection.internal.trigger

import com.garbelix.sdk.eventcollection.internal.bean.EventPacket

class UploadingTrigger {
    private val triggers: MutableList<Trigger>

    init {
        triggers = ArrayList<Trigger>()
    }

    fun addTrigger(trigger: Trigger) {
        triggers.add(trigger)
    }

    fun remove(trigger: Trigger) {
        triggers.remove(trigger)
    }

    fun shouldFlush(packet: EventPacket): Boolean {
        var flushed = false
        for (trigger in triggers) {
            // The trigger is called before the OR so that every trigger sees each packet.
            flushed = trigger.shouldFlush(packet) || flushed
        }
        return flushed
    }

    fun flushed(packet: EventPacket) {
        for (trigger in triggers) {
            trigger.flushed(packet)
        }
    }
}
