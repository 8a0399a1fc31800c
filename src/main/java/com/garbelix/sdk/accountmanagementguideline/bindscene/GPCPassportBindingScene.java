/*
 * Binds a passport to the account of the guideline's current session. bind stores the listener and
 * opens the passport page. The host activity must forward its result to onActivityResult, which
 * reads the authorization profile, checks the session and sends the bind request with the
 * session's access key. The error code in the server's reply picks the exception the listener
 * gets, and a session-invalid code also tells the guideline the session expired. Only one bind
 * waits at a time: calling bind again before the result replaces the first listener, which is then
 * never called.
 */
package com.garbelix.sdk.accountmanagementguideline.bindscene;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.iggpassport.GPCPassportPage;
import com.garbelix.sdk.account.iggpassport.bean.GPCPassportLoginBehavior;
import com.garbelix.sdk.account.service.AccountServiceImpl;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with the passport on its page and binds that passport to the guideline's account. The page's
 * answer must be handed on through onActivityResult.
 */
public class GPCPassportBindingScene {
    private static final String TAG = "GPCPassportBindingScene";
    public static final int REQUEST_CODE = 11401;

    private final GPCAccountManagementGuideline guideline;
    private GPCPassportLoginBehavior behavior = GPCPassportLoginBehavior.GPCPassportLoginBehaviorBrowser;
    private GPCPassportBindingListener pending;

    /**
     * bindFailedIggId is the account the passport is already bound to, when that is why binding failed.
     */
    public interface GPCPassportBindingListener {
        void onComplete(GPCException exception, String bindFailedIggId);
    }

    public GPCPassportBindingScene(GPCAccountManagementGuideline guideline) {
        this.guideline = guideline;
    }

    public GPCPassportBindingScene setBehavior(GPCPassportLoginBehavior behavior) {
        this.behavior = behavior;
        return this;
    }

    public void bind(Activity activity, GPCPassportBindingListener listener) {
        pending = listener;
        GPCPassportPage.open(activity, REQUEST_CODE);
    }

    /**
     * 114103: the page was left without signing in; 114104: the passport's sign-in was not accepted;
     * 114105: the passport is bound to another account.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or with no bind waiting, are ignored, so the host can
        // forward every result here.
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        // The listener is taken and cleared before any callback, so a repeated result cannot
        // answer the same bind twice.
        final GPCPassportBindingListener listener = pending;
        pending = null;
        GPCThirdPartyAuthorizationProfile profile = GPCPassportPage.profileFrom(resultCode, data);
        if (profile == null) {
            listener.onComplete(GPCException.exception("114103", "10"), null);
            return;
        }
        // The session is read when the result arrives, not when bind was called; a missing or
        // invalid one gives 114106 and no request is sent.
        final GPCSession session = guideline.session();
        if (session == null || !session.isValid()) {
            listener.onComplete(GPCException.exception("114106", "10"), null);
            return;
        }
        MiscFactory.getAccountService().bindThirdPartyAccount(session.getAccesskey(), profile, new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException err, String rawResponse) {
                // A failed request gives 114101, with the service's error as its cause.
                if (err.isOccurred()) {
                    listener.onComplete(GPCException.exception("114101", "20").underlyingException(err), null);
                    return;
                }
                try {
                    JSONObject response = new JSONObject(rawResponse);
                    int code = response.getJSONObject("error").getInt("code");
                    // cause wraps the server's own code and becomes the underlying exception on
                    // each non-zero branch.
                    GPCException cause = GPCException.exception("" + code);
                    if (code == 0) {
                        listener.onComplete(GPCException.noneException(), null);
                    } else if (code == AccountServiceImpl.ERROR_ALREADY_BOUND) {
                        // Reading data.iggid can throw, so a reply without it ends in the
                        // JSONException branch with 114102.
                        listener.onComplete(GPCException.exception("114105", "10").underlyingException(cause),
                                response.getJSONObject("data").getString("iggid"));
                    } else if (code == AccountServiceImpl.ERROR_AUTHORIZATION_INVALID) {
                        listener.onComplete(GPCException.exception("114104", "10").underlyingException(cause), null);
                    } else {
                        // Any other non-zero code gives 114106; only the session-invalid code
                        // first tells the guideline the session expired.
                        if (code == AccountServiceImpl.ERROR_SESSION_INVALID) {
                            guideline.notifySessionExpired(session);
                        }
                        listener.onComplete(GPCException.exception("114106", "10").underlyingException(cause), null);
                    }
                } catch (JSONException e) {
                    // An unparsable reply, or one without error.code, also ends here.
                    LogUtils.e(TAG, "", e);
                    listener.onComplete(GPCException.exception("114102", "10").underlyingException(GPCException.exception("5001")), null);
                }
            }
        });
    }
}
