/*
 * Offers the full rating flow: opening the store directly, sending a scored feedback entry through
 * the app rating service, and building a feedback web page address from a web SSO token. Game and
 * account ids are read from the compat proxy at each call. like reports success right after asking
 * the store to open, while the other two report once the service or token callback completes.
 */
package com.garbelix.sdk.apprating

import android.content.Context
import android.text.TextUtils
import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy
import com.garbelix.sdk.apprating.url.AppRatingUrlProvider
import com.garbelix.sdk.apprating.error.GPCAppRatingErrorCode
import com.garbelix.sdk.apprating.service.AppRatingService
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.utils.factory.MiscFactory

class GPCStandardAppRating internal constructor(
        private val distributorAppStore: GPCDistributorAppStore,
        private val appRatingCompatProxy: GPCAppRatingCompatProxy
) {

    /**
     * Taken from the factory once per instance and shared by every feedback call.
     */
    private val appRatingService: AppRatingService = MiscFactory.getAppRatingService()

    fun like(context: Context, listener: GPCAppRatingResultListener) {
        distributorAppStore.openStore(context)
        listener.onComplete(GPCException.noneException())
    }

    fun feedback(feedback: GPCAppRatingFeedback, listener: GPCFeedbackResultListener) {
        appRatingService.feedback(appRatingCompatProxy.gameId,
                appRatingCompatProxy.iGGId,
                feedback.score,
                feedback.type,
                feedback.content,
                listener
        )
    }

    fun getFeedbackWebPageURL(listener: GPCFeedbackWebPageURLResultListener) {
        appRatingCompatProxy.getSSOTokenForWeb(object : GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener {
            override fun onComplete(exception: GPCException, webSSOToken: String?) {
                // An empty or null token reports STATE_ERROR_FOR_SSO_TOKEN wrapping the token
                // error, together with an empty URL.
                if (TextUtils.isEmpty(webSSOToken)) {
                    listener.onComplete(
                            GPCException.exception(
                                    GPCAppRatingErrorCode.STATE_ERROR_FOR_SSO_TOKEN,
                                    null,
                                    null,
                                    exception
                            ).apply { printReadableUniqueCode() }, "")
                } else {
                    val urlProvider = AppRatingUrlProvider(GPCConfigurationManager.sharedInstance().configuration())
                    // For base B, game 12 and token t this gives B/score?game_id=12&sso_token=t,
                    // with the token appended as it is, not URL-encoded.
                    listener.onComplete(GPCException.noneException(), urlProvider.URL() + "/score?game_id=" + appRatingCompatProxy.gameId + "&sso_token=" + webSSOToken)
                }
            }
        })
    }
}
