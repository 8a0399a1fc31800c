package com.garbelix.operations.utils

/**
 * Hands events of the operations module (e.g. "ACTION_TSH_NOTIFICATION") to the part registered
 * for their action.
 */
class EventHub {

    fun interface Receiver {
        /** @return true when the event was taken */
        fun onEvent(data: String): Boolean
    }

    companion object {
        private val receivers = HashMap<String, Receiver>()

        @Synchronized
        fun register(action: String, receiver: Receiver?) {
            if (receiver == null) receivers.remove(action) else receivers[action] = receiver
        }

        /** @return true when a registered part took the event */
        fun postEvent(action: String, data: String): Boolean {
            val receiver = synchronized(this) { receivers[action] } ?: return false
            return receiver.onEvent(data)
        }
    }
}
