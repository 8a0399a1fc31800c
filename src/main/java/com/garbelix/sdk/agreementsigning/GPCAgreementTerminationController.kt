/*
 * Drives withdrawing consent to agreements. requestAssignedAgreements fetches the signed
 * agreements and the alert texts. terminate first gets a web SSO token from the compat proxy, then
 * asks the service to terminate with it. The service must be set before either call, since both
 * dereference it with !!.
 */
package com.garbelix.sdk.agreementsigning

import android.text.TextUtils
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy
import com.garbelix.sdk.agreementsigning.listener.GPCAssignedAgreementsRequestForTerminationListener
import com.garbelix.sdk.agreementsigning.listener.GPCTerminateRequestListener
import com.garbelix.sdk.agreementsigning.service.AgreementSigningService
import com.garbelix.sdk.error.GPCException

/**
 * Withdrawing consent: the signed agreements with the confirmation texts, then the termination.
 */
class GPCAgreementTerminationController {

    private var compatProxy: GPCAgreementSigningCompatProxy? = null
    private var agreementSigningService: AgreementSigningService? = null

    fun setAgreementSigningCompatProxy(proxy: GPCAgreementSigningCompatProxy?) {
        this.compatProxy = proxy
    }

    fun setAgreementSigningService(service: AgreementSigningService) {
        this.agreementSigningService = service
    }

    fun requestAssignedAgreements(listener: GPCAssignedAgreementsRequestForTerminationListener) {
        agreementSigningService!!.requestAssignedAgreementsForSigned(listener)
    }

    /**
     * With no compat proxy set, nothing runs and the listener is never called.
     */
    fun terminate(listener: GPCTerminateRequestListener) {
        compatProxy?.getSSOTokenForWeb(object : GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener {
            override fun onComplete(tokenException: GPCException, webSSOToken: String?) {
                // A null or empty token stops here with 320505, with the token exception as its
                // cause.
                if (TextUtils.isEmpty(webSSOToken)) {
                    listener.onResponse(GPCException.exception("320505", null, null, tokenException))
                    return
                }
                agreementSigningService!!.terminate(webSSOToken!!, listener)
            }
        })
    }
}
