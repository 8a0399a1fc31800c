/*
 * Contract for the two app rating network calls, store lookup and feedback posting, with results
 * returned through the given listener.
 */
package com.garbelix.sdk.apprating.service

import com.garbelix.sdk.GPCConfiguration
import com.garbelix.sdk.apprating.GPCFeedbackResultListener

interface AppRatingService {

    fun requestDistributorAppStore( configuration: GPCConfiguration, gameId: String, distributor: String, listener: GPCAppRatingServiceListener)
    fun feedback(gid: String, iggId: String, score: Int, type: String, content: String, listener: GPCFeedbackResultListener)
}
