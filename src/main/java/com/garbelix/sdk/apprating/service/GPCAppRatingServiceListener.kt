/*
 * Callback of the app rating service: an exception, which is never null, and the distributor
 * store, which may be null.
 */
package com.garbelix.sdk.apprating.service

import com.garbelix.sdk.apprating.GPCDistributorAppStore
import com.garbelix.sdk.error.GPCException

interface GPCAppRatingServiceListener {
    fun onResponse(exception: GPCException, store: GPCDistributorAppStore?)
}
