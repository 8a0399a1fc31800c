/*
 * Loads the player's account profile from the account server and builds a GPCUserProfile, keeping
 * only bindings of login types the compat proxy supports. The session comes from the proxy when
 * one is set, otherwise from GPCSessionManager. loadUser reads it once, so the request and any
 * expiry report use the same session. One bind scene and one login scene are built in the
 * constructor, wired to this guideline and the given login, and returned for every activity. A
 * session the server rejects in loadUser is forwarded to the delegate when one is set.
 */
package com.garbelix.sdk.accountmanagementguideline;

import android.app.Activity;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.service.AccountServiceImpl;
import com.garbelix.sdk.accountmanagementguideline.bindscene.GPCAccountBindScene;
import com.garbelix.sdk.accountmanagementguideline.bindscene.GPCPassportBindingScene;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCAccountLoginScene;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCGuestLoginScene;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCPassportLoginScene;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's account management: the account's profile, binding other logins to it, and logging
 * into other accounts. It works with the compat proxy's session (the current one without a proxy).
 */
public class GPCAccountManagementGuideline {
    private static final String TAG = "GPCAccountManagementGuideline";

    /**
     * Optional: while it is null, notifySessionExpired does nothing.
     */
    private GPCAccountManagementGuidelineDelegate delegate;
    private GPCAccountManagerGuidelineCompatProxy compatProxy;
    /**
     * Replaced only on a successful load; failures keep the previous profile.
     */
    private GPCUserProfile userProfile;
    private final GPCAccountBindScene bindScene;
    private final GPCAccountLoginScene loginScene;

    public interface GPCAccountManagementGuidelineListener {
        void onComplete(GPCException exception, GPCUserProfile userProfile);
    }

    public GPCAccountManagementGuideline(GPCLogin login) {
        bindScene = new GPCAccountBindScene(new GPCPassportBindingScene(this));
        loginScene = new GPCAccountLoginScene(new GPCGuestLoginScene(login), new GPCPassportLoginScene(login));
    }

    public void setAccountManagementGuidelineDelegate(GPCAccountManagementGuidelineDelegate delegate) {
        this.delegate = delegate;
    }

    public void setCompatProxy(GPCAccountManagerGuidelineCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    /**
     * The profile of the last successful loadUser, null before.
     */
    public GPCUserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * The scenes are kept for the guideline's life, so the page's answer reaches the scene that opened it.
     */
    public GPCAccountBindScene getAccountBindScene(Activity activity) {
        // The activity argument is not used, and the same instance is returned on every call.
        return bindScene;
    }

    public GPCAccountLoginScene getAccountLoginScene(Activity activity) {
        return loginScene;
    }

    public GPCSession session() {
        // With a proxy set, whatever it returns is used, even null; the manager is not asked.
        return compatProxy != null ? compatProxy.getIGGSession() : GPCSessionManager.sharedInstance().currentSession();
    }

    public void notifySessionExpired(GPCSession session) {
        if (delegate != null) {
            delegate.onSessionExpired(session);
        }
    }

    /**
     * Loads the account's profile; a session the server no longer accepts also goes to the delegate.
     */
    public void loadUser(final GPCAccountManagementGuidelineListener listener) {
        final GPCSession session = session();
        // A null or invalid session fails at once with 113006 and sends no request.
        if (session == null || !session.isValid()) {
            listener.onComplete(GPCException.exception("113006", "10"), null);
            return;
        }
        MiscFactory.getAccountService().requestUserProfile(session.getAccesskey(), new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException err, String rawResponse) {
                if (err.isOccurred()) {
                    // A transport error answers 113001 and leaves userProfile unchanged.
                    listener.onComplete(GPCException.exception("113001", "20").underlyingException(err), null);
                    return;
                }
                try {
                    JSONObject response = new JSONObject(rawResponse);
                    int code = response.getJSONObject("error").getInt("code");
                    if (code == 0) {
                        // If profileFrom throws on a missing field, the catch below answers 113005
                        // and userProfile stays as it was.
                        userProfile = profileFrom(response.getJSONObject("data"), session);
                        listener.onComplete(GPCException.noneException(), userProfile);
                        return;
                    }
                    if (code == AccountServiceImpl.ERROR_SESSION_INVALID) {
                        // 10301 reaches the delegate first, then the listener gets 113004 like any
                        // other server code.
                        notifySessionExpired(session);
                    }
                    listener.onComplete(GPCException.exception("113004", "10").underlyingException(GPCException.exception("" + code)), null);
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                    listener.onComplete(GPCException.exception("113005", "10").underlyingException(GPCException.exception("5001")), null);
                }
            }
        });
    }

    /**
     * Keeps the bindings of the login types the compat proxy offers (all without a proxy).
     */
    private GPCUserProfile profileFrom(JSONObject data, GPCSession session) throws JSONException {
        // A null list means no filter, so every binding is kept. An empty list from the proxy
        // keeps none.
        List<String> supported = compatProxy == null ? null : compatProxy.getSupportedLoginTypes();
        List<GPCUserBindingProfile> bindings = new ArrayList<>();
        JSONArray array = data.getJSONArray("bindings");
        for (int i = 0; i < array.length(); i++) {
            JSONObject binding = array.getJSONObject(i);
            // For example, with supported types [A] and bindings of types A and B, only the A
            // binding is kept.
            if (supported == null || supported.contains(binding.getString("type"))) {
                // type and key are required and throw JSONException when missing; display_name is
                // optional and becomes "" when absent.
                bindings.add(new GPCUserBindingProfile(binding.getString("type"), binding.getString("key"), binding.optString("display_name")));
            }
        }
        // The login type value comes from the session, not from the response.
        // real_name_verification_state becomes "" when absent.
        return new GPCUserProfile(data.getString("iggid"), GPCSDKConstant.GPCLoginType.getLoginTypeValue(session.getLoginType()),
                bindings, data.optString("real_name_verification_state"));
    }
}
