/*
 * Declares the server calls of the agreement signing flow: status, signing, the assigned
 * agreements for the settings page or for withdrawal, and termination. Every call returns nothing
 * and answers through the listener it is given. requestStatus and sign take a nullable SSO token,
 * while terminate requires a non-null one, which GPCAgreementTerminationController gets before
 * calling it.
 */
package com.garbelix.sdk.agreementsigning.service

import com.garbelix.sdk.agreementsigning.bean.GPCAgreement
import com.garbelix.sdk.agreementsigning.listener.GPCAssignedAgreementsRequestForTerminationListener
import com.garbelix.sdk.agreementsigning.listener.GPCAssignedAgreementsRequestListener
import com.garbelix.sdk.agreementsigning.listener.GPCSigningListener
import com.garbelix.sdk.agreementsigning.listener.GPCStatusRequestListener
import com.garbelix.sdk.agreementsigning.listener.GPCTerminateRequestListener

/**
 * The agreement (policy) calls of the account server.
 */
interface AgreementSigningService {

    fun requestStatus(ssoToken: String?, listener: GPCStatusRequestListener)

    fun terminate(ssoToken: String, listener: GPCTerminateRequestListener)

    fun requestAssignedAgreementsForSetting(listener: GPCAssignedAgreementsRequestListener)

    fun requestAssignedAgreementsForSigned(listener: GPCAssignedAgreementsRequestForTerminationListener)

    fun sign(ssoToken: String?, agreements: List<GPCAgreement>, listener: GPCSigningListener)
}
