/*
 * Sends in-game rating feedback to a report endpoint and looks up which app store a game's
 * distributor uses, reporting each outcome through a listener. The feedback call builds a signed
 * form, posts it through the shared service client and reads the reply. The store lookup sends a
 * GET to a base URL from the URL matcher plus a path built from the game and distributor. Both
 * calls turn transport codes and server error codes into rating error codes through matching
 * mapping functions, and send JSON parse failures to the remote-data error.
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
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher
import com.garbelix.util.HttpParamsSigner
import com.garbelix.util.LogUtils

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * App Rating Service
 */
class AppRatingServiceImpl2 : AppRatingService {
    /**
     * Used only by the store lookup, as the base URL to which the path is appended.
     */
    var urlMatcher: IURLMatcher
    /**
     * Taken from the module service factory in the constructor and used only for the feedback
     * POST.
     */
    protected var service: ILegacyServiceClient

    constructor(matcher: IURLMatcher) {
        this.urlMatcher = matcher
        this.service = ModulesManager.serviceFactory().service
    }

    override fun feedback(
        gid: String, iggId: String, score: Int, type: String, content: String,
        listener: GPCFeedbackResultListener
    ) {
        // The score is not checked, and an empty field throws right away on the calling thread,
        // before any request is made or the listener is called.
        if (TextUtils.isEmpty(gid) || TextUtils.isEmpty(iggId) || TextUtils.isEmpty(type) || TextUtils.isEmpty(
                content
            )
        ) {
            throw RuntimeException("Necessary parameters cannot be empty!")
        }
        // Unix time in seconds
        val timestamp = System.currentTimeMillis()
            .toString().substring(0, 10)
        // Every field, including the score, is sent as a string, because the signer and the client
        // take string maps.
        val params = HashMap<String, String>()
        params["game_id"] = gid
        params["iggid"] = iggId
        params["content"] = content
        params["star"] = score.toString()
        params["timestamp"] = timestamp
        params["type_id"] = type
        val signer =
            HttpParamsSigner()
        // The signature covers only the fields added above, and "sign" is inserted afterwards, so
        // it is never part of its own input.
        val sign = signer.signByOrderAsc(params)
        params["sign"] = sign
        service.postRequest(
            "/report_center/report_info/score/do",
            params,
            FeedbackHeadersDelegate,
            object : ILegacyServiceClient.GeneralRequestListener {
                override fun onGeneralRequestFinished(
                    exception: GPCException?,
                    responseCode: Int?,
                    responseString: String?
                ) {
                    // The double-bang means the client must pass an exception object on every
                    // callback, with isOccurred marking a transport failure; that failure code
                    // goes through the same mapping as server codes.
                    if (exception!!.isOccurred) {
                        listener.onComplete(toFeedbackException(exception.code.toInt()))
                        return
                    }
                    try {
                        LogUtils.i(TAG, "responseString:$responseString")
                        val root = JSONObject(responseString)
                        // A reply without an "error" object, or with a non-integer code, throws
                        // JSONException and is reported as a remote-data error.
                        val error = root.getJSONObject("error")
                        if (error.getInt("code") == 0) {
                            listener.onComplete(GPCException.noneException())
                        } else {
                            listener.onComplete(toFeedbackException(error.getInt("code")))
                        }
                    } catch (e: JSONException) {
                        LogUtils.e(
                            TAG,
                            "",
                            e
                        )
                        // Any malformed reply ends up here, so the listener is still called
                        // exactly once on this path.
                        listener.onComplete(
                            GPCException.exception(
                                GPCAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA,
                                "20"
                            )
                        )
                    }
                }
            })
    }

    /**
     * Server codes 5000 and 5001 give the remote-data error, 4000 and 6000 give the network error,
     * and any other code gives the unknown error. The raw code is kept as the underlying
     * exception. For example, 6000 maps to the network error with "32" and a cause of "6000".
     */
    fun toFeedbackException(code: Int): GPCException {
        val cause = GPCException.exception("" + code)
        return when (code) {
            5000, 5001 -> GPCException.exception(
                GPCAppRatingErrorCode.FEEDBACK_ERROR_FOR_REMOTE_DATA,
                "20"
            )
                .underlyingException(cause)
            4000, 6000 -> GPCException.exception(
                GPCAppRatingErrorCode.FEEDBACK_ERROR_FOR_SYSTEM_NETWORK,
                "32"
            )
                .underlyingException(
                    cause
                )
            else -> GPCException.exception(GPCAppRatingErrorCode.FEEDBACK_ERROR_FOR_UNKNOW, "10")
                .underlyingException(cause)
        }
    }

    /**
     * Builds a new LegacyServiceClient for this request instead of using the service field. On
     * every path the listener gets a null store unless the reply parses fully.
     */
    override fun requestDistributorAppStore(
        configuration: GPCConfiguration,
        gameId: String,
        distributor: String,
        listener: GPCAppRatingServiceListener
    ) {
        // The GET carries no query parameters, because the game and distributor go into the path.
        val params = HashMap<String, String>()
        LegacyServiceClient().getRequest(
            urlMatcher.URL() + buildAppDistPath(gameId, distributor),
            params, DistributorHeadersDelegate,
            object : ILegacyServiceClient.GeneralRequestListener {
                public override fun onGeneralRequestFinished(
                    exception: GPCException?,
                    responseCode: Int?,
                    responseString: String?
                ) {
                    if (exception!!.isOccurred) {
                        listener.onResponse(toAppRatingException(exception.code.toInt()), null)
                        return
                    }
                    try {
                        LogUtils.i(TAG, "responseString:$responseString")
                        val root = JSONObject(responseString)
                        val error = root.getJSONObject("error")
                        if (error.getInt("code") == 0) {
                            // Success needs data.store to hold name, bundle_id and web_url as
                            // strings. If any of them is missing, JSONException is thrown and the
                            // caller gets a remote-data error with no store.
                            val store = root.getJSONObject("data")
                                .getJSONObject("store")
                            val name = store.getString("name")
                            val bundleId = store.getString("bundle_id")
                            val webUrl = store.getString("web_url")
                            val appStore = GPCDistributorAppStore(
                                name, bundleId,
                                webUrl
                            )
                            listener.onResponse(
                                GPCException.noneException(),
                                appStore
                            )
                        } else {
                            listener.onResponse(
                                toAppRatingException(error.getInt("code")), null
                            )
                        }
                    } catch (e: JSONException) {
                        LogUtils.e(
                            TAG,
                            "",
                            e
                        )
                        listener.onResponse(
                            GPCException.exception(
                                GPCAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA,
                                "20"
                            ),
                            null
                        )
                    }
                }
            })
    }

    /**
     * Uses the same code table as toFeedbackException but returns the app-rating error codes, so a
     * change to one table likely needs the same change in the other.
     */
    fun toAppRatingException(code: Int): GPCException {
        val cause = GPCException.exception("" + code)
        return when (code) {
            5000, 5001 -> GPCException.exception(
                GPCAppRatingErrorCode.APPRATING_ERROR_FOR_REMOTE_DATA,
                "20"
            )
                .underlyingException(cause)
            4000, 6000 -> GPCException.exception(
                GPCAppRatingErrorCode.APPRATING_ERROR_FOR_SYSTEM_NETWORK,
                "32"
            )
                .underlyingException(
                    cause
                )
            else -> GPCException.exception(GPCAppRatingErrorCode.APPRATING_ERROR_FOR_UNKNOW, "10")
                .underlyingException(cause)
        }
    }

    /**
     * The distributor is added only when a game id is present. So ("7", "x") gives "/appdist/7/x",
     * ("7", "") gives "/appdist/7", and ("", "x") gives just "/appdist".
     */
    private fun buildAppDistPath(gameId: String, distributor: String): String {
        val builder = StringBuilder("/appdist")
        if (!TextUtils.isEmpty(gameId)) {
            builder.append("/").append(gameId)
            if (!TextUtils.isEmpty(distributor)) {
                builder.append("/").append(distributor)
            }
        }
        return builder.toString()
    }

    /**
     * The language, UI id and guest device id are read each time headers are requested, so changes
     * to the locale or ids show up in later calls.
     */
    private object FeedbackHeadersDelegate : HTTPRequestHeadersDelegate {
        override fun getHeaders(): HashMap<String, String> {
            val headers = HashMap<String, String>()
            headers["Accept-Language"] = Locale.getDefault().getLanguage()
            headers["IGG-UIID"] = GPCIdsManager.sharedInstance().getUIID()
            headers["IGG-UDID"] = ModulesManager.dataCenterModule().getGuestDeviceId()
            return headers
        }
    }

    /**
     * Builds the same three headers as the feedback delegate, and is used only by the store
     * lookup.
     */
    private object DistributorHeadersDelegate : HTTPRequestHeadersDelegate {
        override fun getHeaders(): HashMap<String, String> {
            val headers = HashMap<String, String>()
            headers["Accept-Language"] = Locale.getDefault().getLanguage()
            headers["IGG-UIID"] = GPCIdsManager.sharedInstance().getUIID()
            headers["IGG-UDID"] = ModulesManager.dataCenterModule().getGuestDeviceId()
            return headers
        }
    }

    companion object {
        /**
         * Log tag used by both response handlers for the raw response and for parse errors.
         */
        val TAG: String = "AppRatingServiceAGImpl"
    }
}
