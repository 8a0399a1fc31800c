/*
 * Implements the app rating service over the legacy HTTP client: feedback posts a signed form, and
 * requestDistributorAppStore fetches the store record for the configured game and distributor.
 * Both responses are JSON with an error object whose integer code is 0 on success. Transport
 * errors and nonzero codes go through a mapping for each flow into the app rating error codes, and
 * unparsable bodies become remote data errors. Each request builds a new client and takes its
 * headers from one of two private delegates that send the same values.
 */
package com.garbelix.sdk.apprating.service

import android.text.TextUtils
import com.garbelix.sdk.GPCConfiguration
import com.garbelix.sdk.GPCIdsManager
import com.garbelix.sdk.apprating.GPCDistributorAppStore
import com.garbelix.sdk.apprating.GPCFeedbackResultListener
import com.garbelix.sdk.apprating.error.GPCAppRatingErrorCode
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate
import com.garbelix.sdk.service.request.general.ILegacyServiceClient
import com.garbelix.sdk.service.request.general.LegacyServiceClient
import com.garbelix.sdk.utils.common.GPCURLHelper
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.HttpParamsSigner
import com.garbelix.util.LogUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

@Deprecated("")
class AppRatingServiceImpl : AppRatingService {
    companion object{
        /**
         * Log tag for the response body and for parse failure messages.
         */
        val TAG = "ExampleAppRatingService"
    }

    override fun feedback(gid: String, iggId: String, score: Int, type: String, content: String, listener: GPCFeedbackResultListener) {
        // An empty gid, iggId, type or content throws at once on the caller's thread instead of
        // reaching the listener; score is not checked.
        if(TextUtils.isEmpty(gid) ||  TextUtils.isEmpty(iggId) || TextUtils.isEmpty(type) || TextUtils.isEmpty(content)){
            throw RuntimeException("Necessary parameters cannot be empty!")
        }
        // Milliseconds as a decimal string; for any 13-digit value the first 10 characters are
        // whole seconds, e.g. 1234567890123 gives 1234567890.
        val time = System.currentTimeMillis().toString()
        val postData = HashMap<String, String>().apply {
            put("game_id", gid)
            put("iggid", iggId)
            put("content", content)
            put("star", score.toString())
            // 时间戳（秒）
            put("timestamp", time.substring(0, 10))
            put("type_id", type)
            // The signature covers every field put so far, so it must stay the last entry: a field
            // added after it would be sent unsigned, and sign itself is not part of its input.
            val signer = HttpParamsSigner()
            val sign = signer.signByOrderAsc(this)
            this.put("sign", sign)
        }
        val requester = LegacyServiceClient()
        requester.postRequest(
            GPCURLHelper.getAppRatingFeedbackAPI(),
            postData,
            DeviceHeadersDelegate,
            object : ILegacyServiceClient.GeneralRequestListener {
                override fun onGeneralRequestFinished(exception: GPCException, retCode: Int?, responseString: String?) {
                    // Transport failures are mapped by parsing the error code as an integer, so
                    // the listener receives a feedback error that wraps that code.
                    if (exception.isOccurred) {
                        listener.onComplete(toFeedbackException(exception.code.toInt()))
                        return
                    }
                    try {
                        LogUtils.i(TAG, "responseString:$responseString")
                        // Expects a body such as {"error":{"code":0}}; only the nested code
                        // decides success.
                        val jsonObject = JSONObject(responseString).getJSONObject("error")
                        if (jsonObject.getInt("code") == 0) {
                            listener.onComplete(GPCException.noneException())
                        } else {
                            // A nonzero server code, e.g. 4000, becomes
                            // FEEDBACK_ERROR_FOR_SYSTEM_NETWORK with 4000 kept as the cause.
                            listener.onComplete(toFeedbackException(jsonObject.getInt("code")))
                        }
                    } catch (e: JSONException) {
                        // Invalid JSON, or an error code that is missing or not an integer, ends
                        // here and is reported as remote data with no cause attached.
                        LogUtils.e(TAG, "", e)
                        listener.onComplete(GPCException.exception(GPCAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA, "20"))
                    }
                }
            }
        )
    }

    /**
     * Maps a state to a feedback error: 4000 and 6000 give the system or network code, 5000 and
     * 5001 give the remote data code, and anything else gives the unknown code, always with the
     * state wrapped as the underlying cause.
     */
    fun toFeedbackException(state: Int): GPCException {
        val cause = GPCException.exception(state.toString())
        return when (state) {
            4000, 6000 -> GPCException.exception(
                GPCAppRatingErrorCode.FEEDBACK_ERROR_FOR_SYSTEM_NETWORK,
                "32"
            ).underlyingException(cause)
            5000 -> GPCException.exception(
                GPCAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA,
                "20"
            ).underlyingException(cause)
            5001 -> GPCException.exception(
                GPCAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA,
                "20"
            ).underlyingException(cause)
            else -> GPCException.exception(
                GPCAppRatingErrorCode.FEEDBACK_ERROR_FOR_UNKNOW,
                "10"
            ).underlyingException(cause)
        }
    }

    /**
     * On success the listener receives a GPCDistributorAppStore; on every failure path it receives
     * an error and null.
     */
    override fun requestDistributorAppStore(
        configuration: GPCConfiguration,
        gameId: String,
        distributor: String,
        listener: GPCAppRatingServiceListener
    ) {
        val requester = LegacyServiceClient()
        // No extra parameters are sent; the game id and distributor are passed to GPCURLHelper to
        // build the address.
        val postParams = HashMap<String, String>()
        requester.getRequest(
            GPCURLHelper.getAppRatingAPI(
                configuration.gameId,
                distributor
            ), postParams, DeviceHeadersDelegateAlt, object : ILegacyServiceClient.GeneralRequestListener {
                override fun onGeneralRequestFinished(exception: GPCException, retCode: Int?, responseString: String?) {
                    if (exception.isOccurred) {
                        listener.onResponse(toAppRatingException(exception.code.toInt()), null)
                        return
                    }
                    try {
                        LogUtils.i(TAG, "responseString:$responseString")
                        val jsonObject = JSONObject(responseString)
                        val errorJsonObject = jsonObject.getJSONObject("error")
                        if (errorJsonObject.getInt("code") == 0) {
                            // Success needs data.store with the string fields name, bundle_id and
                            // web_url; a missing field throws JSONException and goes to the remote
                            // data branch, so no partial store is passed on.
                            val appStoreObj = jsonObject.getJSONObject("data").getJSONObject("store")
                            val name = appStoreObj.getString("name")
                            val bundleId = appStoreObj.getString("bundle_id")
                            val webUrl = appStoreObj.getString("web_url")
                            val distributorAppStore = GPCDistributorAppStore(name, bundleId, webUrl)
                            listener.onResponse(GPCException.noneException(), distributorAppStore)
                        } else {
                            listener.onResponse(toAppRatingException(errorJsonObject.getInt("code")), null)
                        }
                    } catch (e: JSONException) {
                        LogUtils.e(TAG, "", e)
                        listener.onResponse(
                            GPCException.exception(
                                GPCAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA,
                                "20"
                            ), null
                        )
                    }
                }
            })
    }

    /**
     * Uses the same state table as toFeedbackException, e.g. 5000 gives
     * APPRATING_ERROR_FOR_REMOTE_DATA with cause 5000, and 1234 gives APPRATING_ERROR_FOR_UNKNOW.
     */
    fun toAppRatingException(state: Int): GPCException {
        val cause = GPCException.exception(state.toString())
        return when (state) {
            4000, 6000 -> GPCException.exception(
                GPCAppRatingErrorCode.APPRATING_ERROR_FOR_SYSTEM_NETWORK,
                "32"
            ).underlyingException(cause)
            5000 -> GPCException.exception(
                GPCAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA,
                "20"
            ).underlyingException(cause)
            5001 -> GPCException.exception(
                GPCAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA,
                "20"
            ).underlyingException(cause)
            else ->  GPCException.exception(
                GPCAppRatingErrorCode.APPRATING_ERROR_FOR_UNKNOW,
                "10"
            ).underlyingException(cause)
        }
    }

    /**
     * Headers for feedback posts, rebuilt on every getHeaders call so that a change of locale or
     * id shows up in the next request.
     */
    private object DeviceHeadersDelegate : HTTPRequestHeadersDelegate {

        override fun getHeaders(): HashMap<String, String> {
            return HashMap<String, String>().apply {
                // Only the language part of the default locale is sent, e.g. en for en_US, without
                // the region.
                val locale = Locale.getDefault()
                put(
                    "Accept-Language",
                    locale.language
                )
                // The two device id headers come from the shared ids manager and the data center
                // module at request time.
                val idsManager = GPCIdsManager.sharedInstance()
                put(
                    "IGG-UIID",
                    idsManager.uiid
                )
                put(
                    "IGG-UDID",
                    ModulesManager.dataCenterModule().guestDeviceId
                )
            }
        }
    }

    /**
     * Headers for the store lookup; the entries and their sources match DeviceHeadersDelegate.
     */
    private object DeviceHeadersDelegateAlt : HTTPRequestHeadersDelegate {

        override fun getHeaders(): HashMap<String, String> {
            return HashMap<String, String>().apply {
                val locale = Locale.getDefault()
                put(
                    "Accept-Language",
                    locale.language
                )
                val idsManager = GPCIdsManager.sharedInstance()
                put(
                    "IGG-UIID",
                    idsManager.uiid
                )
                put(
                    "IGG-UDID",
                    ModulesManager.dataCenterModule().guestDeviceId
                )
            }
        }
    }
}
