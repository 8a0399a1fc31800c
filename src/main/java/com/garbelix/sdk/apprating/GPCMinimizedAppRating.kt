/*
 * Asks the distributor store to open after the user confirms, and turns that choice into one
 * result: confirming reports no error, and cancelling reports APPRATING_ERROR_FOR_CANCEL.
 */
package com.garbelix.sdk.apprating

import android.content.Context
import com.garbelix.sdk.apprating.error.GPCAppRatingErrorCode
import com.garbelix.sdk.error.GPCException

class GPCMinimizedAppRating internal constructor(
        private val distributorAppStore: GPCDistributorAppStore
) {

    fun goRating(context: Context, listener: GPCAppRatingResultListener) {
        // goRating does not call the listener itself; the result arrives only through onOK or
        // onCancel.
        distributorAppStore.openStoreWithConfirmation(context, object : GPCDistributorAppStore.AppRatingConfirmationListener{
            override fun onOK() {
                listener.onComplete(GPCException.noneException())
            }

            override fun onCancel() {
                listener.onComplete(GPCException.exception(GPCAppRatingErrorCode.APPRATING_ERROR_FOR_CANCEL))
            }
        })
    }
}
