/*
 * Picks the rating prompt for the game from the mode in its status. Unless the mode is Disabled,
 * requestReview looks up the store for the google_play distributor through the app rating service,
 * using the shared configuration. It then hands the listener either a standard rating, built with
 * the default compat proxy, or a minimized one.
 */
package com.garbelix.sdk.apprating

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.apprating.bean.GPCAppRatingMode
import com.garbelix.sdk.apprating.bean.GPCAppRatingStatus
import com.garbelix.sdk.apprating.service.GPCAppRatingServiceListener
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.utils.factory.MiscFactory

/**
 * Asks for a rating in the mode the app config sets: the game's store is looked up first, then
 * the standard (like / feedback) or the minimized (straight to the store) rating is handed out.
 */
class GPCAppRating(private val status: GPCAppRatingStatus) {

    interface GPCRequestReviewListener {
        fun onStandardModeEnabled(standardAppRating: GPCStandardAppRating)

        fun onMinimizedModeEnabled(rating: GPCMinimizedAppRating)

        fun onDisabled(status: GPCAppRatingStatus)

        fun onError(exception: GPCException)
    }

    fun requestReview(listener: GPCRequestReviewListener) {
        // Disabled answers at once, and no request is sent.
        if (status.mode == GPCAppRatingMode.Disabled) {
            listener.onDisabled(status)
            return
        }
        val configuration = GPCConfigurationManager.sharedInstance().configuration()
        // A missing game id is sent as an empty string.
        MiscFactory.getAppRatingService().requestDistributorAppStore(configuration, configuration.gameId ?: "",
                DISTRIBUTOR, object : GPCAppRatingServiceListener {
            override fun onResponse(exception: GPCException, store: GPCDistributorAppStore?) {
                // A null store without an error still goes to onError, carrying that non-occurred
                // exception.
                if (exception.isOccurred || store == null) {
                    listener.onError(exception)
                } else if (status.mode == GPCAppRatingMode.Standard) {
                    listener.onStandardModeEnabled(GPCStandardAppRating(store, GPCAppRatingDefaultCompatProxy()))
                } else {
                    // Every mode other than Disabled and Standard ends up here.
                    listener.onMinimizedModeEnabled(GPCMinimizedAppRating(store))
                }
            }
        })
    }

    companion object {
        const val DISTRIBUTOR = "google_play"
    }
}
