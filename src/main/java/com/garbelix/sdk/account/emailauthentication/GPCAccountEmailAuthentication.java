/*
 * Sends the e-mail login, create and bind-check calls through the account service, and turns each
 * raw response into a listener answer with one shared response builder. Each public method passes
 * a four-digit operation code that prefixes the result codes. For example, loginWithEmail's "1108"
 * yields 110801, 110804 or 110805. The builder gets either a login listener or a bind listener,
 * with the other null, and routes both success and failure to the one that is set.
 */
package com.garbelix.sdk.account.emailauthentication;

import android.content.Context;

import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCLoginListener;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * E-mail accounts, the passport accounts of their addresses, on the account server. Each call answers
 * as GPCLogin's other calls do: xx01 for a transport error, xx04 with the server's code, xx05 for a
 * response that can't be read.
 */
public class GPCAccountEmailAuthentication {
    private static final String TAG = "GPCAccountEmailAuthentication";

    /**
     * Taken from MiscFactory once per instance; all four calls share it.
     */
    private final AccountService accountService = MiscFactory.getAccountService();

    /**
     * The context is not kept or used.
     */
    public GPCAccountEmailAuthentication(Context context) {
    }

    public void loginWithEmail(String email, String password, GPCLoginListener listener) {
        this.accountService.loginWithEmail(email, password, response("1108", listener, null));
    }

    /**
     * The address counts as bound when the server returns a non-zero iggid, as in checkDeviceHasBind.
     */
    public void checkEmailHasBind(String email, GPCLogin.GPCCheckAccountBindStateListener listener) {
        this.accountService.checkEmailHasBind(email, response("1107", null, listener));
    }

    public void createAndLoginWithEmail(String email, String password, GPCLoginListener listener) {
        this.accountService.createAndLoginWithEmail(email, password, response("1110", listener, null));
    }

    public void createAndLoginWithNewEmail(String email, String validateCode, String password, GPCLoginListener listener) {
        this.accountService.createAndLoginWithNewEmail(email, validateCode, password, response("1111", listener, null));
    }

    /**
     * Answers the login listener with a session, or else the bind listener with the account.
     */
    private static GPCServiceRequest.GPCServiceRequestFinishListener response(final String code,
            final GPCLoginListener loginListener, final GPCLogin.GPCCheckAccountBindStateListener bindListener) {
        return new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException err, String rawResponse) {
                LogUtils.d(TAG, "(" + code + ")rawResponse:" + rawResponse);

                // A transport failure leaves no response to parse, so the error is wrapped as code
                // + "01" with the service error underneath.
                if (err.isOccurred()) {
                    fail(GPCException.exception(code + "01", "20").underlyingException(err));
                    return;
                }

                try {
                    JSONObject jObject = new JSONObject(rawResponse);
                    // getJSONObject and getInt throw JSONException when "error" or its "code" is
                    // missing, so such a response ends in the code + "05" branch.
                    int errorNo = jObject.getJSONObject("error").getInt("code");

                    if (errorNo != 0) {
                        // The server's code becomes the underlying exception. For example, 10303
                        // on a bind check ("1107") gives 110704 wrapping 10303.
                        fail(GPCException.exception(code + "04", "20").underlyingException(GPCException.exception("" + errorNo)));
                    } else if (loginListener != null) {
                        loginListener.onLoginFinished(GPCException.noneException(), GPCLogin.createSessionFromJson(jObject));
                    } else {
                        // A missing data.iggid also throws JSONException here. An iggid of 0 is
                        // sent as the text "0" with bound false, and the last flag is always false
                        // on this path.
                        long accountId = jObject.getJSONObject("data").getLong("iggid");
                        bindListener.onComplete(GPCException.noneException(), "" + accountId, accountId != 0, false);
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    fail(GPCException.exception(code + "05", "10").underlyingException(GPCException.exception("5001")));
                }
            }

            // On failure the login listener gets a null session, or the bind listener a null
            // account with both flags false.
            private void fail(GPCException igge) {
                if (loginListener != null) {
                    loginListener.onLoginFinished(igge, null);
                } else {
                    bindListener.onComplete(igge, null, false, false);
                }
            }
        };
    }
}
