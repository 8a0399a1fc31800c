package com.garbelix.sdk.eventcollection.internal.bean

import com.garbelix.sdk.eventcollection.internal.packet.EventPacketContext

/**
 * Events collected under one context, uploaded together.
 */
class EventPacket(val context: EventPacketContext, val events: List<String>)
