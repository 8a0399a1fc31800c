/*
 * Talks to the API gateway's push device endpoints through the service factory's legacy client.
 * registerDevice and unregister first update the token in the push profile and then post; register
 * fills in the ADID, the current user and the game id itself. Every post goes through post(),
 * whose answer() callback turns the gateway's JSON error code into a GPCException and passes it on
 * when a listener is given. markParams and answer are package-visible so the deprecated service
 * builds the same request and reads the answer the same way.
 */
package com.garbelix.sdk.push.service;

import android.content.Context;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.push.GPCPushNotificationProfile;
import com.garbelix.sdk.push.registration.PushRegistrationCache;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The API gateway's push device service: registers this device's push token for a user, drops it,
 * and marks messages as received or opened.
 */
public class MobileDeviceService {
    private static final String TAG = "MobileDeviceService";
    static final String SET_MSG_OPENED = "/common/push/set_msg_opened";
    private final Context context;

    public MobileDeviceService(Context context) {
        // Only the application context is kept, so the service never holds on to the context of an
        // activity.
        this.context = context.getApplicationContext();
    }

    public void registerDevice(String pushType, String regId, String adid, String iggId, String gameId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", gameId);
        params.put("iggid", iggId);
        params.put("push_type", pushType);
        params.put("reg_id", regId);
        params.put("adid", adid);
        // The profile takes the new token before the request is sent, whatever the gateway
        // answers; with a null listener the outcome is only logged.
        new GPCPushNotificationProfile(context).updateRegId(regId);
        post("/common/push/register_device", params, null);
    }

    /**
     * Registers a token that the provider hands over by itself, for the current user if there is one.
     */
    public void register(String pushType, String token) {
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        // Without a current session the iggid is sent as an empty string.
        registerDevice(pushType, token, GPCIdsManager.sharedInstance().getADID(),
                session == null ? "" : session.getIGGId(), gameId());
    }

    /**
     * The registration cache is emptied, so a following register is sent again.
     */
    public void unregister(String regId) {
        // Clearing the cache makes a later shouldRegister with the same game, user and token
        // return true again.
        new PushRegistrationCache(context).clear();
        new GPCPushNotificationProfile(context).updateRegId("");
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", gameId());
        params.put("reg_id", regId);
        post("/common/push/unregister_device", params, null);
    }

    /**
     * state: "2" received in the background or offline, "5" received in the foreground, "3" opened.
     */
    public void markMessage(String messageId, String state, MessageMarkingListener listener) {
        post(SET_MSG_OPENED, markParams(messageId, state), listener);
    }

    private void post(String path, HashMap<String, String> params, MessageMarkingListener listener) {
        // No extra headers are passed; the callback from answer(path, listener) handles every
        // outcome.
        ModulesManager.serviceFactory().getService().postRequest(path, params, null, answer(path, listener));
    }

    static HashMap<String, String> markParams(String messageId, String state) {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", gameId());
        params.put("message_read_id", messageId);
        params.put("message_read_type", state);
        return params;
    }

    private static String gameId() {
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }

    /**
     * The gateway answers {"error":{"code":0}} on success; another code becomes the error.
     */
    static ILegacyServiceClient.GeneralRequestListener answer(final String path, final MessageMarkingListener listener) {
        // A transport error is passed on unchanged; only a reply with no error is parsed. For
        // example, {"error":{"code":0}} keeps the none error, {"error":{"code":12}} becomes
        // exception "12", and a body that is not JSON or has no "error" object becomes "6000".
        return (error, retCode, data) -> {
            if (error.isNone()) {
                try {
                    int code = new JSONObject(data).getJSONObject("error").getInt("code");
                    error = code == 0 ? error : GPCException.exception(String.valueOf(code));
                } catch (JSONException e) {
                    error = GPCException.exception("6000");
                }
            }
            // Logged for every call, also when the listener is null.
            LogUtils.i(TAG, path + ": " + error);
            if (listener != null) {
                listener.onMessageMarkingFinished(error);
            }
        };
    }
}
