/*
 * Answers whether the user needs to be informed about agreements, but only for the inform type it
 * was created with; any other requested type gets status 4 at once. For a matching type it repeats
 * the status lookup of GPCAgreementSigning. The shared signing_status profile and timestamp key
 * let a signing recorded there within 24 hours be answered locally; otherwise a web SSO token is
 * fetched and the service is asked. The owning GPCAgreementSigning must set the service and proxy
 * before a lookup reaches the server, since the service is dereferenced with !!.
 */
package com.garbelix.sdk.agreementsigning

import android.text.TextUtils
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningStatus
import com.garbelix.sdk.agreementsigning.listener.GPCStatusRequestListener
import com.garbelix.sdk.agreementsigning.service.AgreementSigningService
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LocalStorage

class GPCAgreementSigningController(
    /**
     * @see [GPCAgreementSigning.INFORM_TYPE_ASAP]
     */
    val informType: String) {

    private var compatProxy: GPCAgreementSigningCompatProxy? = null
    private var agreementSigningService: AgreementSigningService? = null

    /**
     * Uses the same profile as GPCAgreementSigning, so both read and write one timestamp per game
     * and user.
     */
    private val storage: LocalStorage = LocalStorage(
        ModulesManager.getContext(),
        GPCAgreementSigning.SIGNING_STATUS_PROFILE
    )

    /**
     * Stored as given, even null; with a null proxy no token is fetched and the listener is never
     * called.
     */
    fun setAgreementSigningCompatProxy(proxy: GPCAgreementSigningCompatProxy?) {
        this.compatProxy = proxy
    }

    fun setAgreementSigningService(service: AgreementSigningService) {
        this.agreementSigningService = service
    }

    fun informAsap(listener: GPCStatusRequestListener) {
        informWithType(GPCAgreementSigning.INFORM_TYPE_ASAP, listener)
    }

    fun informKindly(listener: GPCStatusRequestListener) {
        informWithType(GPCAgreementSigning.INFORM_TYPE_KINDLY, listener)
    }

    fun informMatches(inform: String, listener: GPCStatusRequestListener) {
        informWithType(inform, listener)
    }

    private fun isInformType(informType: String?): Boolean {
        // TextUtils.equals is null-safe, and since this.informType is non-null, a null argument
        // never matches.
        return TextUtils.equals(informType, this.informType)
    }

    private fun informWithType(informType: String?, completionHandler: GPCStatusRequestListener) {

        // Example: a controller made with asap that receives informKindly gets status 4 with no
        // error and no network call.
        if (!isInformType(informType)) {
            val signingStatus = GPCAgreementSigningStatus()
            signingStatus.setIGGAgreementSigningStatusValue(4)
            val exception = GPCException.noneException()
            completionHandler.onResponse(exception, signingStatus)
            return
        }
        requestStatus(completionHandler)
    }

    private fun requestStatus(statusRequestListener: GPCStatusRequestListener) {
        val now = System.currentTimeMillis()
        val lastSignTime = storage.readLong(GPCAgreementSigning.lastSigningTimestampKey(compatProxy))
        if (now - lastSignTime <= 24 * 3600 * 1000) {
            // Signed within the last 24 hours: answer locally without asking the server
            val signingStatus = GPCAgreementSigningStatus()
            signingStatus.setIGGAgreementSigningStatusValue(3)
            val exception = GPCException.noneException()
            statusRequestListener.onResponse(exception, signingStatus)
            return
        }
        compatProxy?.getSSOTokenForWeb(object : GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener {
            override fun onComplete(tokenException: GPCException, webSSOToken: String?) {
                // An empty or null token ends the lookup with error 320105 wrapping the token
                // error.
                if (TextUtils.isEmpty(webSSOToken)) {
                    val exception = GPCException.exception(
                        "320105", null,
                        null, tokenException
                    )
                    exception.printReadableUniqueCode()
                    statusRequestListener.onResponse(exception, null)
                    return
                }
                agreementSigningService!!.requestStatus(webSSOToken, object : GPCStatusRequestListener {
                    override fun onResponse(exception: GPCException, status: GPCAgreementSigningStatus?) {
                        // Successful responses pass through unchanged; only an error response
                        // carrying status 1 refreshes the stored time.
                        if (!exception.isOccurred) {
                            statusRequestListener.onResponse(exception, status)
                            return
                        }
                        if (status != null) {
                            val statusValue = status.getIGGAgreementSigningStatusValue()
                            if (statusValue == 1) {
                                storage.writeLong(GPCAgreementSigning.lastSigningTimestampKey(compatProxy),
                                    System.currentTimeMillis())
                            }
                        }
                        statusRequestListener.onResponse(exception, status)
                    }
                })
            }
        })
    }

}
