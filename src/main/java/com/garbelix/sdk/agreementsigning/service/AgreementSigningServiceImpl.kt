/*
 * Implements the agreement-signing service by sending GET requests through a shared service client
 * and turning each reply into the SDK's exception and bean types for the caller's listener. Each
 * request method pairs a server path with a response listener that handles three outcomes: success
 * (parse the JSON "data"), business error (a server code, category "10") and transport failure
 * (category "20", with some fail codes remapped). The protected parse helpers build agreements and
 * localized labels from the response, and agreementsToJson serializes agreements back into a JSON
 * string for signing. The client is read once at construction, and every request is skipped when
 * it is null.
 */
package com.garbelix.sdk.agreementsigning.service

import com.garbelix.sdk.agreementsigning.bean.GPCAgreement
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSignedFile
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningFile
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementSigningStatus
import com.garbelix.sdk.agreementsigning.bean.GPCAgreementTerminationAlert
import com.garbelix.sdk.agreementsigning.bean.GPCAssignedAgreements
import com.garbelix.sdk.agreementsigning.listener.GPCAssignedAgreementsRequestForTerminationListener
import com.garbelix.sdk.agreementsigning.listener.GPCAssignedAgreementsRequestListener
import com.garbelix.sdk.agreementsigning.listener.GPCSigningListener
import com.garbelix.sdk.agreementsigning.listener.GPCStatusRequestListener
import com.garbelix.sdk.agreementsigning.listener.GPCTerminateRequestListener
import com.garbelix.sdk.error.GPCException
import com.garbelix.sdk.error.utils.GPCExceptionUtils
import com.garbelix.sdk.service.request.client.IServiceClient
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener
import com.garbelix.sdk.utils.modules.ModulesManager
import com.garbelix.util.LogUtils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Every request method returns immediately; its outcome arrives later through the listener passed
 * in, using the onResponse or onSigned callback.
 */
class AgreementSigningServiceImpl(gameId: String, secretKey: String) :
  AgreementSigningService {

  /**
   * Fetched once when the instance is built; because each call uses ?., a null client means no
   * request is sent and the caller's listener is never invoked.
   */
  protected var serviceClient: IServiceClient? = ModulesManager.serviceFactory().serviceClient

  /**
   * Builds a GPCAgreementSigningStatus from the server reply; a null ssoToken is still put into
   * the params map under "sso_token".
   */
  override fun requestStatus(ssoToken: String?, listener: GPCStatusRequestListener) {
    val params = HashMap(mapOf("sso_token" to ssoToken))
    serviceClient?.get("/ums/policy/has_agreed", params, null,
      object : ServiceClientResponseListener {
      override fun onSuccess(response: JSONObject?) {
          val status: GPCAgreementSigningStatus?
          try {
            // parseSigningStatus throws on any required key it cannot find, and the broad catch
            // turns that into an error instead of letting it escape the callback.
            status = parseSigningStatus(response)
          } catch (exception: Exception) {
            LogUtils.e(TAG, "", exception)
            // A parse failure reports the same "320103" error, with code 5001, that onFail gives
            // for fail codes 5000 and 5001, so callers cannot tell the two apart.
            val error = GPCExceptionUtils.instantiatedException(
              "320103", "20",
              5001
            )
            listener.onResponse(error, null)
            return
          }
          val result = GPCException.noneException()
          listener.onResponse(result, status)
        }

        override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
          val error = GPCExceptionUtils.instantiatedException(
            "320104", "10", businessErrorCode
          )
          // The status stays null for every business code except 202, so the listener gets a
          // non-null error and, only for 202, also a usable status.
          var status: GPCAgreementSigningStatus? = null
          // 202: nothing needs to be signed
          if (businessErrorCode == 202) {
            status = GPCAgreementSigningStatus()
            // Value 1 here is distinct from the value 2 that parseSigningStatus always sets, so
            // callers can branch on the status value even though the error is not "none".
            status.setIGGAgreementSigningStatusValue(1)
          }
          listener.onResponse(error, status)
        }

        override fun onFail(failCode: Int) {
          var error = GPCExceptionUtils.instantiatedException(
            "320101", "20", failCode
          )
          // Codes not listed keep the default "320101"; for example, failCode 3000 becomes
          // "320102" and 6000 becomes "320103".
          when (failCode) {
            3000,
            4000 -> {
              error = GPCExceptionUtils
                .instantiatedException("320102", "20", failCode)
            }
            6000 -> {
              error = GPCExceptionUtils
                .instantiatedException("320103",
                  "20", failCode)
            }
            5000,
            5001 -> {
              error = GPCExceptionUtils
                .instantiatedException("320103",
                  "20", failCode)
            }
          }
          listener.onResponse(error, null)
        }
      })
  }

  /**
   * Terminating needs only the token; the reply body is ignored apart from logging in
   * TerminateResponseListener.
   */
  override fun terminate(ssoToken: String, listener: GPCTerminateRequestListener) {
    val params = HashMap(mapOf("sso_token" to ssoToken))

    serviceClient?.get("/ums/policy/disagree",
      params,
      null,
      TerminateResponseListener(listener)
    )
  }

  override fun requestAssignedAgreementsForSetting(listener: GPCAssignedAgreementsRequestListener,
  ) {
    // No params are sent; the list comes back as a top-level "data" array rather than inside an
    // object.
    serviceClient?.get("/ums/policy/policies", null, null,
      object : ServiceClientResponseListener {
        override fun onSuccess(response: JSONObject?) {
          // A null response and a response without a "data" array both fail the null check.
          val data = response?.optJSONArray("data")
          if (data == null) {
            val error = GPCExceptionUtils.instantiatedException(
              "320303",
              "20", 5001
            )
            listener.onResponse(error, null)
            return
          }

          // One malformed element fails the whole list, since the JSONException is caught outside
          // the loop and no partial list is delivered.
          try {
            val agreements = ArrayList<GPCAgreement>()
            for (index in 0 until data.length()) {
              val agreementJSONObject = data.getJSONObject(index)
              val agreement = parseAgreement(agreementJSONObject)
              agreements.add(agreement)
            }

            val assignedAgreements = GPCAssignedAgreements().apply {
              setAgreements(agreements)
            }
            val error = GPCException.noneException()
            listener.onResponse(error, assignedAgreements)
          } catch (exception: JSONException) {
            // The parse error uses the same "320303" code and 5001 value as the missing-array case
            // above.
            LogUtils.e("", "", exception)
            val error = GPCExceptionUtils.instantiatedException(
              "320303",
              "20", 5001
            )
            listener.onResponse(error, null)
          }
        }

        override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
          val error = GPCExceptionUtils.instantiatedException(
            "320304", "10", businessErrorCode)
          listener.onResponse(error, null)
        }

        override fun onFail(failCode: Int) {
          var error = GPCExceptionUtils.instantiatedException(
            "320301", "20", failCode)

          // Same remapping as requestStatus, under the 3203xx codes.
          when (failCode) {
            3000,
            4000 -> {
              error = GPCExceptionUtils
                .instantiatedException("320302", "20", failCode)
            }
            6000 -> {
              error = GPCExceptionUtils
                .instantiatedException("320303",
                  "20", failCode)
            }
            5000,
            5001 -> {
              error = GPCExceptionUtils
                .instantiatedException("320303",
                  "20", failCode)
            }
          }

          listener.onResponse(error, null)
        }
      })
  }

  override fun requestAssignedAgreementsForSigned(listener: GPCAssignedAgreementsRequestForTerminationListener) {
    // One response feeds two parsers, so the signed-file popup and the termination alert share the
    // same "data.displayLabels" object.
    serviceClient?.get("/ums/policy/popup_in_setting_page", null, null,
      object : ServiceClientResponseListener {
        override fun onSuccess(response: JSONObject?) {
          LogUtils.d(TAG, "response:${response?.toString()}")
          var signedFile: GPCAgreementSignedFile?
          var terminationAlert: GPCAgreementTerminationAlert?

          try {
            // If either parser throws, neither result is delivered; the listener gets an error and
            // two nulls.
            signedFile = parsePopupSignedFile(response)
            terminationAlert = parseTerminationAlert(response)
          } catch (exception: Exception) {
            LogUtils.e(TAG, "", exception)
            val error = GPCExceptionUtils.instantiatedException(
              "320403",
              "20", 5001
            )
            listener.onResponse(error, null, null)
            return
          }
          val result = GPCException.noneException()
          listener.onResponse(result,  signedFile, terminationAlert)
        }

        override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
          val error = GPCExceptionUtils.instantiatedException(
            "320404", "10", businessErrorCode)
          listener.onResponse(error, null, null)
        }

        override fun onFail(failCode: Int) {
          var error = GPCExceptionUtils.instantiatedException(
            "320401", "20", failCode)

          when (failCode) {
            3000,
            4000 -> {
              error = GPCExceptionUtils
                .instantiatedException("320402", "20", failCode)
            }
            6000 -> {
              error = GPCExceptionUtils
                .instantiatedException("320403",
                  "20", failCode)
            }
            5000,
            5001 -> {
              error = GPCExceptionUtils
                .instantiatedException("320403",
                  "20", failCode)
            }
          }
          listener.onResponse(error, null, null)
        }
      })
  }

  @Throws(JSONException::class)
  protected fun parseAgreement(agreementJSONObject: JSONObject): GPCAgreement {
    return GPCAgreement().apply {
      this.id = agreementJSONObject.getInt("id")
      this.title = agreementJSONObject.getString("title")
      this.type = agreementJSONObject.getInt("type")
      this.localizedName = agreementJSONObject.getString("typeLabel")
      if (agreementJSONObject.has("version")) {
        this.version = agreementJSONObject.getString("version")
      }
      // isNull is true for both a missing key and a JSON null, so either leaves showInSettingPage
      // unchanged; {"showInSettingPage":0} sets false and only 1 sets true.
      if (agreementJSONObject.isNull("showInSettingPage").not()) {
        this.showInSettingPage = agreementJSONObject.getInt("showInSettingPage") == 1
      }
      if (agreementJSONObject.has("innerVersion")) {
        this.innerVersion = agreementJSONObject.getInt("innerVersion")
      }
      // url is read last, so a missing url throws after the other fields are filled and the
      // half-built agreement is discarded by the caller's catch.
      this.url = agreementJSONObject.getString("url")
    }
  }

  @Throws(JSONException::class)
  protected fun parsePopupSignedFile(responseJSONObject: JSONObject?): GPCAgreementSignedFile? {
    val signedFile = GPCAgreementSignedFile()
    val agreements = ArrayList<GPCAgreement>()

    val dataJSONObject = responseJSONObject?.getJSONObject("data")
    var popupPoliciesJSONArray: JSONArray? = null
    if (dataJSONObject != null) {
      popupPoliciesJSONArray = dataJSONObject.getJSONArray("popupPolicies")
    }

    if (popupPoliciesJSONArray != null) {
      val popupPoliciesCount = popupPoliciesJSONArray.length()
      // With a count of 0 the range is 0..-1, which is empty, so no agreements are added.
      for (index in 0..popupPoliciesCount - 1) {
        val popupPolicyJSONObject = popupPoliciesJSONArray.getJSONObject(index)
        popupPolicyJSONObject?.let {
          val agreement = parseAgreement(it)
          agreements.add(agreement)
        }
      }
    }
    signedFile.setAgreements(agreements)

    var displayLabelsJSONObject: JSONObject? = null
    if (dataJSONObject != null) {
      displayLabelsJSONObject = dataJSONObject.getJSONObject("displayLabels")
    }
    if (displayLabelsJSONObject != null) {
      val popupTitle = displayLabelsJSONObject.getString("popupTitle")
      signedFile.setLocalizedTitle(popupTitle)
      val popupMessage = displayLabelsJSONObject.getString("popupMessage")
      signedFile.setLocalizedCaption(popupMessage)
      val labelOfAgreeButton = displayLabelsJSONObject.getString("labelOfAgreeButton")
      signedFile.setLocalizedActionSign(labelOfAgreeButton)
      // The refuse label is the only optional label; popupTitle, popupMessage and
      // labelOfAgreeButton must all be present.
      if (displayLabelsJSONObject.has("labelOfDisAgreeButton")) {
        val labelOfDisagreeButton = displayLabelsJSONObject.getString("labelOfDisAgreeButton")
        signedFile.setlocalizedActionRefuse(labelOfDisagreeButton)
      }
    }
    return signedFile
  }

  @Throws(JSONException::class)
  protected fun parseTerminationAlert(responseJSONObject: JSONObject?): GPCAgreementTerminationAlert? {
    val alert = GPCAgreementTerminationAlert()

    val dataJSONObject = responseJSONObject?.getJSONObject("data")
    var displayLabelsJSONObject: JSONObject? = null
    if (dataJSONObject != null) {
      displayLabelsJSONObject = dataJSONObject.getJSONObject("displayLabels")
    }
    if (displayLabelsJSONObject != null) {
      val popupTitle = displayLabelsJSONObject.getString("popupTitle")
      alert.setLocalizedTitle(popupTitle)
      // The caption comes from "popupConfirmDisagreeMessage", not the "popupMessage" used for the
      // signing popups.
      val popupMessage = displayLabelsJSONObject.getString("popupConfirmDisagreeMessage")
      alert.setLocalizedCaption(popupMessage)
      val labelOfAgreeButtonInConfirmation = displayLabelsJSONObject.getString("labelOfAgreeButtonInConfirmation")
      alert.setLocalizedActionDismiss(labelOfAgreeButtonInConfirmation)
      val labelOfDisagreeButtonInConfirmation = displayLabelsJSONObject.getString("labelOfDisagreeButtonInConfirmation")
      alert.setLocalizedActionTerminate(labelOfDisagreeButtonInConfirmation)
    }
    return alert
  }

  @Throws(JSONException::class)
  protected fun parseSigningStatus(responseJSONObject: JSONObject?): GPCAgreementSigningStatus? {
    val signingFile = GPCAgreementSigningFile()
    val agreements = ArrayList<GPCAgreement>()
    val dataJSONObject = responseJSONObject?.getJSONObject("data")
    var policiesJSONArray: JSONArray? = null
    if (dataJSONObject != null) {
      policiesJSONArray = dataJSONObject.getJSONArray("policies")
    }
    if (policiesJSONArray != null) {
      val count = policiesJSONArray.length()
      for (index in 0..count - 1) {
        val policyJSONObject = policiesJSONArray.getJSONObject(index)
        policyJSONObject?.let {
          val agreement = parseAgreement(it)
          agreements.add(agreement)
        }
      }
    }
    signingFile.setAgreements(agreements)

    var displayLabelsJSONObject: JSONObject? = null
    if (dataJSONObject != null) {
      displayLabelsJSONObject = dataJSONObject.getJSONObject("displayLabels")
    }
    if (displayLabelsJSONObject != null) {
      val popupTitle = displayLabelsJSONObject.getString("popupTitle")
      signingFile.setLocalizedTitle(popupTitle)
      val popupMessage = displayLabelsJSONObject.getString("popupMessage")
      signingFile.setLocalizedCaption(popupMessage)
      val labelOfAgreeButton = displayLabelsJSONObject.getString("labelOfAgreeButton")
      signingFile.setLocalizedActionSign(labelOfAgreeButton)
    }

    // The status is always set to 2 with the signing file attached, even when the policies array
    // is empty.
    return GPCAgreementSigningStatus().apply {
      setIGGAgreementSigningStatusValue(2)
      setAgreementSigningFile(signingFile)
    }
  }

  override fun sign(
    ssoToken: String?,
    agreements: List<GPCAgreement>,
    listener: GPCSigningListener
  ) {
    // "policies" is sent as a single JSON string produced by agreementsToJson, alongside the
    // possibly-null token.
    val params = HashMap(mapOf(
      "sso_token" to ssoToken,
      "policies" to agreementsToJson(agreements)
    ))

    serviceClient?.get("/ums/policy/agree",
      params,
      null,
      SigningResponseListener(listener))
  }

  /**
   * A comma is added after every element except the last, so two agreements give "[{...},{...}]"
   * and an empty list gives "[]".
   */
  protected fun agreementsToJson(agreements: List<GPCAgreement>): String {
    var content = ""
    content += "["
    val count = agreements.size
    agreements.forEachIndexed { index, agreement ->
      content += ("" + agreementToJson(agreement))
      if (index < count - 1) {
        content += ","
      }
    }
    content += "]"
    return content
  }

  /**
   * For id 7, version "1.2" and innerVersion 3 this yields
   * {"id":7,"version":"1.2","innerVersion":3}; only version is quoted.
   */
  protected fun agreementToJson(agreement: GPCAgreement): String {
    var content = ""
    content += "{"
    content += ("\"id\":" + agreement.id + "")
    content += ","
    content += ("\"version\":\"" + agreement.version + "\"")
    content += ","
    content += ("\"innerVersion\":" + agreement.innerVersion + "")
    content += "}"
    return content
  }

  /**
   * Reports only an exception; no bean is parsed from a successful termination reply.
   */
  private class TerminateResponseListener(private val listener: GPCTerminateRequestListener)
    : ServiceClientResponseListener {

    override fun onSuccess(response: JSONObject?) {
      LogUtils.d(TAG, "response:${response?.toString()}")
      val result = GPCException.noneException()
      listener.onResponse(result)
    }

    override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
      val error = GPCExceptionUtils.instantiatedException(
        "320504", "10", businessErrorCode)
      listener.onResponse(error)
    }

    override fun onFail(failCode: Int) {
      var error = GPCExceptionUtils.instantiatedException(
        "320501", "20", failCode)
      // Unlike the request methods, 6000, 5000 and 5001 share one branch here and all map to
      // "320503"; 3000 and 4000 map to "320502".
      when (failCode) {
        3000,
        4000 -> {
          error = GPCExceptionUtils.instantiatedException(
            "320502","20", failCode)
        }
        6000,
        5000,
        5001 -> {
          error = GPCExceptionUtils.instantiatedException(
            "320503","20", failCode)
        }
      }
      listener.onResponse(error)
    }
  }

  /**
   * Signing success carries no data, so the listener receives only the "none" exception or an
   * error.
   */
  private class SigningResponseListener(private val listener: GPCSigningListener)
    : ServiceClientResponseListener {
    override fun onSuccess(response: JSONObject?) {
      val result = GPCException.noneException()
      listener.onSigned(result)
    }

    override fun onBusinessError(businessErrorCode: Int, response: JSONObject?) {
      val error = GPCExceptionUtils.instantiatedException(
        "320204", "10", businessErrorCode)
      listener.onSigned(error)
    }

    override fun onFail(failCode: Int) {
      var error = GPCExceptionUtils.instantiatedException(
        "320201", "20", failCode)
      // Uses the same code layout as termination: "320202" for 3000 and 4000, "320203" for 6000,
      // 5000 and 5001, otherwise "320201".
      when (failCode) {
        3000,
        4000 -> {
          error = GPCExceptionUtils.instantiatedException(
            "320202", "20", failCode)
        }
        6000,
        5000,
        5001 -> {
          error = GPCExceptionUtils.instantiatedException(
            "320203", "20", failCode)
        }
      }
      listener.onSigned(error)
    }
  }

  companion object {
    /**
     * Used as the log tag by the request callbacks and by TerminateResponseListener; the parse
     * error in requestAssignedAgreementsForSetting logs with an empty tag instead.
     */
    const val TAG = "IGGAgreementSigning"
  }
}
