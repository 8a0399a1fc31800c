/*
 * Answers requestState from local storage when the stored copy is valid for the hash of the
 * current access key. Otherwise it gets a web SSO token from the proxy, asks
 * "/ums/verify/client/get_state" with it, stores the answer under a game-and-user key and reports
 * it. On success the listener gets a none exception and a result; on failure it gets an error and
 * a null result.
 */
package com.garbelix.sdk.realname.helper;

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.realname.GPCRealNameVerificationCompatProxy;
import com.garbelix.sdk.service.request.client.ServiceClientResponseListener;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.MD5;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The player's verification state: the stored copy while it is valid for the current access key,
 * else asked of the server (with a web SSO token) and stored again.
 */
public class RealNameVerificationCacheService {
    private static final String PROFILE = "real_name_verification.profile";

    public void requestState(final GPCRealNameVerificationCompatProxy proxy, final RealNameVerification.GPCVerificationStateListener listener) {
        final LocalStorage storage = new LocalStorage(ModulesManager.getContext(), PROFILE);
        // One stored copy per game and user; for game 1001 and user 42 the key is
        // "result_1001_42".
        final String key = "result_" + proxy.getGameId() + "_" + proxy.getIGGId();
        // The stored copy is checked against this hash and a fresh copy records it, which ties the
        // cache to the current access key.
        final String accessKeyMD5 = new MD5().getMD5ofStr(proxy.getAccessKey());
        RealNameVerificationResultBackup backup = RealNameVerificationResultBackup.fromJson(storage.readString(key));
        if (backup != null && backup.isValidFor(accessKeyMD5)) {
            listener.onComplete(GPCException.noneException(), backup.getResult());
            return;
        }
        proxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {
            @Override
            public void onComplete(GPCException exception, String token) {
                // A null or empty token stops here with error "290205", which wraps the token
                // call's exception; no state request is made.
                if (token == null || token.isEmpty()) {
                    listener.onComplete(GPCException.exception("290205", null, null, exception), null);
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("sso_token", token);
                ModulesManager.serviceFactory().getServiceClient().get("/ums/verify/client/get_state", params, null, new ServiceClientResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            JSONObject data = response.getJSONObject("data");
                            // The answer has the keys of a stored copy; the copy adds the key's hash and the time.
                            RealNameVerificationResultBackup fresh = RealNameVerificationResultBackup.fromJson(data
                                    .put("accesskey_md5", accessKeyMD5).put("backupsTimeStamp", System.currentTimeMillis()).toString());
                            // optBoolean gives false when the answer has no "holiday" key.
                            fresh.getResult().setHoliday(data.optBoolean("holiday"));
                            // The copy is written before the listener is called, so a requestState
                            // started from the callback finds it.
                            storage.writeString(key, fresh.toJson());
                            listener.onComplete(GPCException.noneException(), fresh.getResult());
                        } catch (JSONException | NullPointerException e) {
                            // A missing "data" object, an unreadable value or a null backup or
                            // result from fromJson all end here as "290203".
                            listener.onComplete(GPCExceptionUtils.instantiatedException("290203", "20", 5001), null);
                        }
                    }

                    @Override
                    public void onBusinessError(int businessErrorCode, JSONObject response) {
                        // The server's business error code is passed along inside the "290204"
                        // exception.
                        listener.onComplete(GPCExceptionUtils.instantiatedException("290204", "10", businessErrorCode), null);
                    }

                    @Override
                    public void onFail(int failCode) {
                        // The failure code of the request is passed along inside the "290201"
                        // exception.
                        listener.onComplete(GPCExceptionUtils.instantiatedException("290201", "20", failCode), null);
                    }
                });
            }
        });
    }
}
