/*
 * Implements the account calls by posting form parameters to fixed paths through the service
 * client from ModulesManager. Every call goes through request, which folds the client's three
 * outcomes into one finish-listener call. Success and business errors both arrive as a none error
 * with the response text, and only transport failures carry an error and a null response.
 * Parameter maps come from small helpers (device, platform, email, params) and are extended per
 * call. requestVerifyAccessKey and requestSSOTokenForWeb parse the response themselves and map it
 * to 1119xx and 1117xx codes.
 */
package com.garbelix.sdk.account.service;

import com.garbelix.sdk.account.GPCDeviceGuest;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account calls over the shared service client. The device is named by its guest device id, a
 * third-party account by its login type value and authorization token, an e-mail account by its address
 * and password.
 */
public class AccountServiceImpl implements AccountService {
    private static final String TAG = "AccountServiceImpl";

    /**
     * Business error: the access key or SSO token is unknown, replaced by a newer login, or past its limit.
     */
    public static final int ERROR_SESSION_INVALID = 10301;
    /**
     * Business error: the third party's authorization token is not accepted.
     */
    public static final int ERROR_AUTHORIZATION_INVALID = 10302;
    /**
     * Business error: the third-party account is bound to another account (data.iggid).
     */
    public static final int ERROR_ALREADY_BOUND = 10303;

    @Override
    public void loginAsGuest(GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        // The guest login, createAndLoginWithDevice and checkDeviceHasBind send the same guest_id
        // parameter and differ only in path.
        request("/ums/member/access_token/guest", device(), listener);
    }

    @Override
    public void loginWithThirdPartyAccount(GPCThirdPartyAuthorizationProfile profile, GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        // All third-party calls send the profile's type and token, built by platform().
        request("/ums/member/access_token/platform", platform(profile), listener);
    }

    @Override
    public void createAndLoginWithDevice(GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        request("/ums/member/guest", device(), listener);
    }

    @Override
    public void createAndLoginWithThirdPartyAuthorization(GPCThirdPartyAuthorizationProfile profile, GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        request("/ums/member/platform", platform(profile), listener);
    }

    @Override
    public void checkDeviceHasBind(GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        request("/ums/member/binding/guest", device(), listener);
    }

    @Override
    public void checkThirdPartyAccountHasBind(GPCThirdPartyAuthorizationProfile profile, GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        request("/ums/member/binding/platform", platform(profile), listener);
    }

    @Override
    public void loginWithEmail(String email, String password, GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        request("/ums/member/access_token/email", email(email, password), listener);
    }

    @Override
    public void createAndLoginWithEmail(String email, String password, GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        request("/ums/member/email", email(email, password), listener);
    }

    /**
     * The server checks validateCode against the one it mailed to the address.
     */
    @Override
    public void createAndLoginWithNewEmail(String email, String validateCode, String password, GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        HashMap<String, String> params = email(email, password);
        // Only this call adds validate_code; the other e-mail calls send just the address and
        // password.
        params.put("validate_code", validateCode);
        request("/ums/member/email/new", params, listener);
    }

    @Override
    public void checkEmailHasBind(String email, GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        // The bind check sends the address alone, without a password.
        request("/ums/member/binding/email", params("email", email), listener);
    }

    @Override
    public void requestUserProfile(String accessKey, GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        request("/ums/member/get", params("access_key", accessKey), listener);
    }

    @Override
    public void bindThirdPartyAccount(String accessKey, GPCThirdPartyAuthorizationProfile profile, GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        HashMap<String, String> params = platform(profile);
        // access_key sits beside type and token and names the account that receives the binding.
        params.put("access_key", accessKey);
        request("/ums/member/binding/with_platform", params, listener);
    }

    /**
     * valid is true only for an accepted key; rawResponse is then the data object.
     */
    @Override
    public void requestVerifyAccessKey(String accessKey, final VerifyAccessKeyListener listener) {
        request("/ums/member/access_token/get", params("access_key", accessKey), new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException err, String rawResponse) {
                // A transport error gives 111901, valid false and no response text.
                if (err.isOccurred()) {
                    listener.onComplete(GPCException.exception("111901", "20").underlyingException(err), false, null);
                    return;
                }
                try {
                    JSONObject response = new JSONObject(rawResponse);
                    int code = response.getJSONObject("error").getInt("code");
                    if (code == 0) {
                        // Only server code 0 counts as valid, and then only the data object is
                        // passed on, serialized again, instead of the whole response.
                        listener.onComplete(GPCException.noneException(), true, response.getJSONObject("data").toString());
                    } else {
                        // Any other code gives 111904 wrapping the server code, with valid false
                        // and the whole raw response passed through.
                        listener.onComplete(GPCException.exception("111904", "10").underlyingException(GPCException.exception("" + code)), false, rawResponse);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    // A missing error, code or data gives 111905, and the raw text still reaches
                    // the listener.
                    listener.onComplete(GPCException.exception("111905", "10").underlyingException(GPCException.exception("5001")), false, rawResponse);
                }
            }
        });
    }

    /**
     * A session the server no longer accepts is posted as "session_has_been_expired".
     */
    @Override
    public void requestSSOTokenForWeb(final GPCSession session, String tag, final GPCSession.GPCRequestSSOTokenForWebListener listener) {
        // The session must hold an SSO token: with a null one, getToken throws
        // NullPointerException here before any request is sent.
        HashMap<String, String> params = params("sso_token", session.getSSOToken().getToken());
        params.put("tag", tag);
        request("/ums/member/sso_token", params, new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException err, String rawResponse) {
                // A transport error answers 111701. Failures always answer with an empty token,
                // never null.
                if (err.isOccurred()) {
                    listener.onComplete(GPCException.exception("111701", "20").underlyingException(err), "");
                    return;
                }
                try {
                    JSONObject response = new JSONObject(rawResponse);
                    int code = response.getJSONObject("error").getInt("code");
                    if (code == 0) {
                        // A missing data.token throws JSONException and ends in the 111705 branch.
                        listener.onComplete(GPCException.noneException(), response.getJSONObject("data").getString("token"));
                        return;
                    }
                    if (code == ERROR_SESSION_INVALID) {
                        // Only 10301 posts the notification, with the session as payload, before
                        // the listener is answered. Other codes, such as 10302, reach the listener
                        // only as 111704.
                        ModulesManager.notificationCenter().postNotification(new GPCNotification("session_has_been_expired", session));
                    }
                    listener.onComplete(GPCException.exception("111704", "10").underlyingException(GPCException.exception("" + code)), "");
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    listener.onComplete(GPCException.exception("111705", "10").underlyingException(GPCException.exception("5001")), "");
                }
            }
        });
    }

    private HashMap<String, String> device() {
        // A new GPCDeviceGuest is made for each request to read the device id.
        return params("guest_id", new GPCDeviceGuest().getReadableIdentifier());
    }

    private HashMap<String, String> platform(GPCThirdPartyAuthorizationProfile profile) {
        HashMap<String, String> params = params("type", profile.getType());
        params.put("token", profile.getToken());
        return params;
    }

    private HashMap<String, String> email(String email, String password) {
        HashMap<String, String> params = params("email", email);
        params.put("password", password);
        return params;
    }

    /**
     * Returns a new mutable map, so callers can add further keys without affecting other requests.
     */
    private static HashMap<String, String> params(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    /**
     * Business errors reach the listener as responses: the callers read error.code themselves.
     */
    private void request(String path, HashMap<String, String> params, final GPCServiceRequest.GPCServiceRequestFinishListener listener) {
        ModulesManager.serviceFactory().getServiceClient().post(path, params, null, new ServiceClientResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The parsed response is turned back into text, which the callers parse again.
                listener.onFinished(GPCException.noneException(), String.valueOf(response));
            }

            @Override
            public void onBusinessError(int code, JSONObject response) {
                // The code argument is dropped; callers find the same error.code only by parsing
                // the response text.
                listener.onFinished(GPCException.noneException(), String.valueOf(response));
            }

            @Override
            public void onFail(int failCode) {
                // The client's fail code becomes the error code and the response is null, so
                // callers check err before parsing.
                listener.onFinished(GPCException.exception("" + failCode), null);
            }
        });
    }
}
