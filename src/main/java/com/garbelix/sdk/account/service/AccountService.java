/*
 * Declares the account server's requests as asynchronous calls that answer through listeners. Most
 * hand the raw response text to a GPCServiceRequestFinishListener and leave reading error.code to
 * the caller. requestVerifyAccessKey and requestSSOTokenForWeb instead answer through their own
 * typed listeners. The calls are grouped by how the account is named: the device, a third-party
 * profile, an e-mail address with password, or an access key.
 */
package com.garbelix.sdk.account.service;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;

/**
 * The account server's calls. Each listener gets the whole response ({"error":{"code":..},"data":..})
 * with a none error, or a transport error and no response.
 */
public interface AccountService {
    void loginAsGuest(GPCServiceRequest.GPCServiceRequestFinishListener listener);

    void loginWithThirdPartyAccount(GPCThirdPartyAuthorizationProfile profile, GPCServiceRequest.GPCServiceRequestFinishListener listener);

    void createAndLoginWithDevice(GPCServiceRequest.GPCServiceRequestFinishListener listener);

    void createAndLoginWithThirdPartyAuthorization(GPCThirdPartyAuthorizationProfile profile, GPCServiceRequest.GPCServiceRequestFinishListener listener);

    void checkDeviceHasBind(GPCServiceRequest.GPCServiceRequestFinishListener listener);

    void checkThirdPartyAccountHasBind(GPCThirdPartyAuthorizationProfile profile, GPCServiceRequest.GPCServiceRequestFinishListener listener);

    void loginWithEmail(String email, String password, GPCServiceRequest.GPCServiceRequestFinishListener listener);

    void createAndLoginWithEmail(String email, String password, GPCServiceRequest.GPCServiceRequestFinishListener listener);

    void createAndLoginWithNewEmail(String email, String validateCode, String password, GPCServiceRequest.GPCServiceRequestFinishListener listener);

    void checkEmailHasBind(String email, GPCServiceRequest.GPCServiceRequestFinishListener listener);

    /**
     * Unlike the raw-response calls, the listener gets a parsed validity flag along with the
     * response text.
     */
    void requestVerifyAccessKey(String accessKey, VerifyAccessKeyListener listener);

    /**
     * The session's SSO token is exchanged, and tag names the consumer of the web token.
     */
    void requestSSOTokenForWeb(GPCSession session, String tag, GPCSession.GPCRequestSSOTokenForWebListener listener);

    void requestUserProfile(String accessKey, GPCServiceRequest.GPCServiceRequestFinishListener listener);

    /**
     * Links the profile's third-party account to the account that owns accessKey.
     */
    void bindThirdPartyAccount(String accessKey, GPCThirdPartyAuthorizationProfile profile, GPCServiceRequest.GPCServiceRequestFinishListener listener);
}
