/*
 * Gathers the identifiers attached to collected event packets: account and game ids from the
 * optional proxy, device and advertising ids from GPCIdsManager, and the guest device id and
 * session id from the data-center module. Each property reads its source afresh on every access.
 * If a lookup throws, the property logs it and returns an empty string, so a failing source gives
 * a blank field instead of an exception. createEventPacketContext reads them all at once.
 */
package com.garbelix.sdk.eventcollection.internal.packet

import com.garbelix.sdk.GPCIdsManager
import com.garbelix.sdk.eventcollection.GPCEventCollectionCompatProxy
import com.garbelix.sdk.utils.modules.DataCenterModule
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LogUtils

class EventPacketContextProvider(val proxy: GPCEventCollectionCompatProxy?) {
    val IGGID: String?
        get() {
            try {
                // A null proxy gives null here, not the empty string returned when the lookup
                // throws.
                return proxy?.iggid
            } catch (e: Exception) {
                LogUtils.e("AWSKinesisStream", "", e)
                return ""
            }
        }

    val gameId: String?
        get() {
            try {
                return proxy?.gameId
            } catch (e: Exception) {
                LogUtils.e("AWSKinesisStream", "", e)
                return ""
            }
        }

    val UIID: String?
        get() {
            try {
                return GPCIdsManager.sharedInstance().uiid
            } catch (e: Exception) {
                LogUtils.e("AWSKinesisStream", "", e)
                return ""
            }
        }

    val ADID: String?
        get() {
            try {
                return GPCIdsManager.sharedInstance().adid
            } catch (e: Exception) {
                LogUtils.e("AWSKinesisStream", "", e)
                return ""
            }
        }

    val UDID: String?
        get() {
            try {
                return ModulesManager.dataCenterModule().guestDeviceId
            } catch (e: Exception) {
                LogUtils.e("AWSKinesisStream", "", e)
                return ""
            }
        }

    val OAID: String?
        get() {
            try {
                return GPCIdsManager.sharedInstance().oaid
            } catch (e: Exception) {
                LogUtils.e("AWSKinesisStream", "", e)
                return ""
            }
        }

    val sessionId: String?
        get() {
            try {
                return DataCenterModule.getSessionId()
            } catch (e: Exception) {
                LogUtils.e("AWSKinesisStream", "", e)
                return ""
            }
        }

    fun createEventPacketContext(): EventPacketContext {
        try {
            return EventPacketContext(
                IGGID, gameId, UIID, UDID, ADID, OAID,
                sessionId ?: ""
            )
        } catch (e: Exception) {
            LogUtils.e("AWSKinesisStream", "", e)
        }

        // Reached only when building the context throws, because every getter catches its own
        // failures.
        return EventPacketContext("", "", "", "", "")
    }
}
