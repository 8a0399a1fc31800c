/*
 * Coordinates agreement signing for one inform type: it signs agreement files, reports signing
 * status and fetches the agreements assigned to the user, each through a web SSO token from the
 * compat proxy and a service built from the proxy's game id and secret key. A successful signing
 * stores the current time in local storage under a key built from the game id and IGGID, and
 * status requests made within 24 hours of that time are answered locally. Signing and termination
 * controllers are created lazily and share this object's service and proxy, which setCompatProxy
 * replaces in all of them.
 */
package com.garbelix.sdk.agreementsigning

import android.text.TextUtils
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningFile
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningStatus
import com.garbelix.sdk.agreementsigning.bean.GPCAssignedAgreements
import com.garbelix.sdk.agreementsigning.listener.GPCAssignedAgreementsRequestListener
import com.garbelix.sdk.agreementsigning.listener.GPCSigningListener
import com.garbelix.sdk.agreementsigning.listener.GPCStatusRequestListener
import com.garbelix.sdk.agreementsigning.service.AgreementSigningService
import com.garbelix.sdk.agreementsigning.service.AgreementSigningServiceImpl
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.utils.factory.MiscFactory
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LocalStorage

/**
 * 签发EULA及处理相关事宜
 */
class GPCAgreementSigning(val informType: String) {

    companion object {
        val SIGNING_STATUS_PROFILE: String = "signing_status.profile"

        val LAST_SIGNING_TIMESTAMP: String = "last_signing_timestamp"

        /**
         * Builds the per-game, per-user storage key; a null proxy or a null value is concatenated
         * as the text null, so game id 1001 with no IGGID gives last_signing_timestamp_1001_null.
         */
        fun lastSigningTimestampKey(proxy: GPCAgreementSigningCompatProxy?): String {
            return LAST_SIGNING_TIMESTAMP + "_" + proxy?.getGameId() + "_" + proxy?.getIGGID()
        }

        val INFORM_TYPE_ASAP: String = "asap"

        val INFORM_TYPE_KINDLY: String = "kindly"
    }

    private var terminationController: GPCAgreementTerminationController? = null

    /**
     * Cached result of requestAssignedAgreements, reused only while it holds a non-empty agreement
     * list.
     */
    private var assignedAgreements: GPCAssignedAgreements? = null

    private var signingController: GPCAgreementSigningController? = null

    private var agreementSigningService: AgreementSigningService?

    private val storage: LocalStorage = LocalStorage(ModulesManager.getContext(), SIGNING_STATUS_PROFILE)
    /**
     * Starts as the default proxy, so the service built in init uses the configured game id and
     * secret key, with empty strings replacing nulls.
     */
    private var compatProxy: GPCAgreementSigningCompatProxy? = GPCAgreementSigningDefaultCompatProxy()

    init {
        agreementSigningService =
                MiscFactory.getAgreementSigningService(compatProxy?.getGameId() ?: "", compatProxy?.getSecretKey() ?: "")
    }

    /**
     * Requires a non-null secret key, otherwise the !! throws; the new service and proxy are
     * pushed into any controller already created, so all of them keep working with the same
     * backend and the same identity.
     */
    fun setCompatProxy(proxy: GPCAgreementSigningCompatProxy) {
        this.compatProxy = proxy
        agreementSigningService = AgreementSigningServiceImpl(proxy.getGameId(), proxy.getSecretKey()!!)

        signingController?.setAgreementSigningService(agreementSigningService!!)
        signingController?.setAgreementSigningCompatProxy(proxy)

        terminationController?.setAgreementSigningService(agreementSigningService!!)
        terminationController?.setAgreementSigningCompatProxy(proxy)
    }

    /**
     * Created once and cached; informType is fixed at creation, and later proxy changes reach this
     * controller only through setCompatProxy.
     */
    fun signing(): GPCAgreementSigningController {
        if (signingController == null) {
            signingController = GPCAgreementSigningController(informType)
            signingController!!.setAgreementSigningService(agreementSigningService!!)
            signingController!!.setAgreementSigningCompatProxy(compatProxy!!)
        }
        return signingController!!
    }

    fun termination(): GPCAgreementTerminationController {
        if (terminationController == null) {
            terminationController = GPCAgreementTerminationController()
            terminationController!!.setAgreementSigningService(agreementSigningService!!)
            terminationController!!.setAgreementSigningCompatProxy(compatProxy!!)
        }
        return terminationController!!
    }

    /**
     * Returns without calling the listener when the file has no agreements; an empty web token is
     * reported as error 320205 wrapping the token error.
     */
    fun sign(file: GPCAgreementSigningFile, listener: GPCSigningListener) {
        if (file.agreements == null) return
        compatProxy?.getSSOTokenForWeb(object : GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener {
            override fun onComplete(tokenException: GPCException, webSSOToken: String?) {
                if (TextUtils.isEmpty(webSSOToken)) {
                    val exception = GPCException.exception(
                            "320205", null,
                            null, tokenException)
                    exception.printReadableUniqueCode()
                    listener.onSigned(exception)
                    return
                }
                agreementSigningService!!.sign(webSSOToken, file.agreements!!, object: GPCSigningListener {
                    override fun onSigned(exception: GPCException) {
                        if (exception.isNone) {
                            // Recording the time here is what lets requestStatus answer locally
                            // for the next 24 hours.
                            storage.writeLong(lastSigningTimestampKey(compatProxy), System.currentTimeMillis())
                        }
                        listener.onSigned(exception)
                    }
                })
            }
        })
    }

    fun requestStatus(listener: GPCStatusRequestListener) {
        val now = System.currentTimeMillis()
        val lastSignTime = storage.readLong(lastSigningTimestampKey(compatProxy))
        // 24 * 3600 * 1000 is 86,400,000 ms, which still fits in an Int; for example, a signing
        // recorded 10 hours ago skips the server.
        if (now - lastSignTime <= 24 * 3600 * 1000) {
            // Signed within the last 24 hours: answer locally without asking the server
            val signingStatus = GPCAgreementSigningStatus()
            signingStatus.setIGGAgreementSigningStatusValue(3)
            val exception = GPCException.noneException()
            listener.onResponse(exception, signingStatus)
            return
        }
        compatProxy?.getSSOTokenForWeb(object : GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener {
            override fun onComplete(tokenException: GPCException, webSSOToken: String?) {
                if (TextUtils.isEmpty(webSSOToken)) {
                    val exception = GPCException.exception(
                            "320105", null,
                            null, tokenException)
                    exception.printReadableUniqueCode()
                    listener.onResponse(exception, null)
                    return
                }
                agreementSigningService!!.requestStatus(webSSOToken, object: GPCStatusRequestListener {
                    override fun onResponse(
                        exception: GPCException,
                        status: GPCAgreementSigningStatus?
                    ) {
                        // A response without an error is forwarded as is and leaves the stored
                        // time alone; the time is refreshed only when an error comes back together
                        // with a status value of 1.
                        if (!exception.isOccurred()) {
                            listener.onResponse(exception, status)
                            return
                        }
                        if (status != null) {
                            val statusValue = status.getIGGAgreementSigningStatusValue()
                            if (statusValue == 1) {
                                storage.writeLong(lastSigningTimestampKey(compatProxy),
                                        System.currentTimeMillis())
                            }
                        }
                        listener.onResponse(exception, status)
                    }
                })
            }
        })
    }

    fun requestAssignedAgreements(listener: GPCAssignedAgreementsRequestListener) {
        if (assignedAgreements != null && !assignedAgreements?.agreements.isNullOrEmpty()) {
            val noneException = GPCException.noneException()
            listener.onResponse(noneException, assignedAgreements)
            return
        }
        // Whatever comes back, including null after an error, replaces the cache before the caller
        // is told.
        agreementSigningService!!.requestAssignedAgreementsForSetting(object : GPCAssignedAgreementsRequestListener {
            override fun onResponse(
                exception: GPCException,
                agreements: GPCAssignedAgreements?
            ) {
                assignedAgreements = agreements
                listener.onResponse(exception, agreements)
            }
        })
    }
}
