/*
 * Sends the same signed complaint as the modular service, but through a SimpleServiceClient it
 * builds itself from the in-game reporting API URL, version "1.0", the game id and a secret key.
 * report rejects an empty reporter nickname or an empty violation IGGID, content or nickname with
 * RuntimeException before any request is made. It then fills a parameter map, adds server ids and
 * remark only when set, and signs the map last. SignedReportResponseListener maps success,
 * business errors and failure codes to a GPCException delivered through the caller's onFinish.
 */
package com.garbelix.sdk.ingamereporting.service

import android.text.TextUtils
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.error.utils.GPCExceptionUtils
import com.garbelix.sdk.ingamereporting.bean.GPCRuleViolation
import com.garbelix.sdk.ingamereporting.error.GPCInGameReportingErrorCode
import com.garbelix.sdk.ingamereporting.listener.GPCInGameReportingListener
import com.garbelix.sdk.service.request.client.IServiceClient
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener
import com.garbelix.sdk.service.request.client.SimpleServiceClient
import com.garbelix.sdk.utils.common.GPCURLHelper
import com.garbelix.util.HttpParamsSigner
import org.json.JSONObject

/**
 * Deprecated reporting service that uses its own [SimpleServiceClient] with the given secret key.
 */
@Deprecated(message = "")
class SignedInGameReportingService (val gameId:String, secretKey: String) : InGameReportingService {

    /**
     * Built eagerly in the constructor, so the secret key is handed to the client here and is not
     * stored as a field of this class.
     */
    private var serviceClient: IServiceClient? = SimpleServiceClient(GPCURLHelper.getInGameReportingApi(),
            "1.0", gameId, secretKey)

    @Throws(RuntimeException::class)
    override fun report(IGGID: String, nickname: String, serverId: Int, violation: GPCRuleViolation, listener: GPCInGameReportingListener) {
        // Validation happens before any work, so a thrown exception means no request was sent and
        // no callback will follow.
        if (TextUtils.isEmpty(nickname)) {
            throw RuntimeException("IGGGameDelegate.IGGCharacter.charName cannot be empty!")
        }
        if (TextUtils.isEmpty(violation.IGGID) || TextUtils.isEmpty(violation.content)
                || TextUtils.isEmpty(violation.nickname)) {
            throw RuntimeException("Necessary parameters cannot be empty!")
        }

        // Unix timestamp in seconds: first 10 digits of the millisecond time
        val time = System.currentTimeMillis().toString().substring(0, 10)
        val map: HashMap<String, String?> = HashMap(mapOf(
                "game_id" to gameId,
                "iggid" to IGGID,
                "nickname" to nickname,
                "target_iggid" to violation.IGGID,
                "target_nickname" to violation.nickname,
                "content" to violation.content,
                "timestamp" to time,
                "type_id" to violation.type
        ))
        // A serverId of 0 leaves server_id out of the map entirely.
        if (serverId != 0) {
            map["server_id"] = serverId.toString()
        }
        if (!TextUtils.isEmpty(violation.remark)) {
            map["remark"] = violation.remark
        }
        // target_server_id, like server_id, is sent only for a nonzero id.
        if (violation.serverId != 0) {
            map["target_server_id"] = violation.serverId.toString()
        }
        // Signing must come after all optional puts; any key added later would be posted without
        // being part of sign.
        map["sign"] = HttpParamsSigner().signByOrderAsc(map)
        // "complain/do" is relative to the base URL given to SimpleServiceClient.
        serviceClient?.post("complain/do", map, null, SignedReportResponseListener(listener))
    }

    /**
     * Callback for results from calling the report service
     */
    class SignedReportResponseListener(private val listener: GPCInGameReportingListener) : ServiceClientResponseListener {

        /**
         * The response JSON is not inspected; any success becomes GPCException.noneException().
         */
        override fun onSuccess(response: JSONObject?) {
            val e = GPCException.noneException()
            listener.onFinish(e)
        }

        /**
         * A server-side rejection is tagged with IN_GAME_REPORTING_ERROR_FOR_BUSINESS and "10",
         * keeping the server's code.
         */
        override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
            val e = GPCExceptionUtils.instantiatedException(GPCInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_BUSINESS,
                    "10", businessErrorCode)
            listener.onFinish(e)
        }

        /**
         * The default is the unknown code with "20"; failCode 3000 or 4000 switches it to the
         * network code, and 5000, 5001 or 6000 to the remote-data code. For example, failCode 4000
         * yields IN_GAME_REPORTING_ERROR_FOR_SYSTEM_NETWORK with "20" and 4000.
         */
        override fun onFail(failCode: Int) {
            var e = GPCExceptionUtils.instantiatedException(GPCInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_UNKNOW,
                    "20", failCode)
            when (failCode) {
                3000, 4000 -> {
                    e = GPCExceptionUtils.instantiatedException(GPCInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_SYSTEM_NETWORK,
                            "20", failCode)
                }
                5000, 5001, 6000 -> {
                    e = GPCExceptionUtils.instantiatedException(GPCInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_REMOTE_DATA,
                            "20", failCode)
                }
            }
            listener.onFinish(e)
        }
    }
}
