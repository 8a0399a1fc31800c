/*
 * Validates a complaint about another player, builds a parameter map, signs it and posts it
 * through a service client taken from ModulesManager when the object is built. report throws
 * RuntimeException before any request is made if the reporter's nickname, or the violation's
 * IGGID, content or nickname, is empty. Optional fields go into the map only when set, and the
 * sign entry is computed last from the rest of the map. ModularReportResponseListener turns the
 * client's success, business-error or failure callback into a GPCException passed to the caller's
 * onFinish.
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
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.HttpParamsSigner
import org.json.JSONObject

/**
 * Reporting service whose [IServiceClient] is provided by ModulesManager.
 */
class ModularInGameReportingService (val gameId:String) : InGameReportingService {

    /**
     * Resolved once, at construction; if it is null, report still validates and signs, but nothing
     * is posted and the listener is never called.
     */
    private var serviceClient: IServiceClient? = ModulesManager.serviceFactory().serviceClient

    @Throws(RuntimeException::class)
    override fun report(IGGID: String, nickname: String, serverId: Int, violation: GPCRuleViolation, listener: GPCInGameReportingListener) {
        // Checks run before the map is built, so invalid input throws on the caller's thread and
        // the listener is not called.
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
        // Zero is treated as no server, so the key is left out rather than sent as "0".
        if (serverId != 0) {
            map["server_id"] = serverId.toString()
        }
        // A null or empty remark is not sent at all.
        if (!TextUtils.isEmpty(violation.remark)) {
            map["remark"] = violation.remark
        }
        if (violation.serverId != 0) {
            map["target_server_id"] = violation.serverId.toString()
        }
        // Must stay after every other put, since the signer only sees entries already in the map;
        // a parameter added after this line would be sent but not covered by sign.
        map["sign"] = HttpParamsSigner().signByOrderAsc(map)
        // The path is absolute from the root, unlike the relative path used with
        // SimpleServiceClient in the signed service.
        serviceClient?.post("/report_center/report_info/complain/do",
            map, null, ModularReportResponseListener(listener))
    }

    /**
     * Callback for results from calling the report service
     */
    class ModularReportResponseListener(private val listener: GPCInGameReportingListener) : ServiceClientResponseListener {

        /**
         * The response body is ignored; success reaches the listener as
         * GPCException.noneException().
         */
        override fun onSuccess(response: JSONObject?) {
            val e = GPCException.noneException()
            listener.onFinish(e)
        }

        /**
         * Used when the server answered but rejected the report; the server's own code is kept as
         * the third argument under "10".
         */
        override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
            val e = GPCExceptionUtils.instantiatedException(GPCInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_BUSINESS,
                    "10", businessErrorCode)
            listener.onFinish(e)
        }

        /**
         * Starts from the unknown code and overrides it for known values: 3000 or 4000 give the
         * network code, and 5000, 5001 or 6000 give the remote-data code. For example, failCode
         * 5001 yields IN_GAME_REPORTING_ERROR_FOR_REMOTE_DATA with "20" and 5001, while 1234 stays
         * IN_GAME_REPORTING_ERROR_FOR_UNKNOW.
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
