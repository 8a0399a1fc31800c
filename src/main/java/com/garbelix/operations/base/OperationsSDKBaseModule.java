/*
 * Holds the notification handling shared by SDK modules; subclasses supply the payload key,
 * payload parsing, system notification display and message state manager. A push given as JSON or
 * as a map is accepted only when "m_source" is "1" and the module's payload key is present. Its
 * title, text and icon settings are then copied into a NotificationConfig, and the payload string
 * is parsed as JSON for processNotificationData. The finished config is first offered to the game
 * through EventHub. App foreground state, the game's response and the in-game flag then decide
 * whether a system notification is shown and whether handleNotificationInGame runs.
 */
package com.garbelix.operations.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.garbelix.operations.OperationsSDKModule;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.operations.service.IMessageStateManager;
import com.garbelix.operations.service.OnUpdateResultCallback;
import com.garbelix.operations.utils.EventHub;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.operations.utils.SDKBackgroundUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OperationsSDKBaseModule implements OperationsSDKModule {
    public static final String TAG = "OperationsSDKBaseModule";

    /**
     * Default false. While the app is in the foreground and the game did not take the event, this
     * decides whether a system notification is also shown.
     */
    public boolean enableNotificationsInGame = false;

    public OnUpdateResultCallback<Integer> countCallback = null;

    /**
     * If module is ready
     * @return result
     */
    public boolean isReady(){
        // Ready means both the user id and the game id are non-empty. With no outside proxy set,
        // the wrapper returns empty strings, so this yields false.
        if(CompatProxyManager.sharedInstance().getProxy() == null){
            LogUtils.d(TAG, "is not ready for proxy is null.");
            return false;
        }
        String iggId = CompatProxyManager.sharedInstance().getProxy().getIGGID();
        String gameId = CompatProxyManager.sharedInstance().getProxy().getGameId();
        if (!TextUtils.isEmpty(iggId) && !TextUtils.isEmpty(gameId)){
            LogUtils.d(TAG, "is ready.");
            return true;
        } else {
            LogUtils.d(TAG, "is not ready for iggId and gameId is null.");
            return false;
        }
    }
    /**
     * Receive notification as JSONObject
     * @param application application
     * @param userInfo    user info
     * @param config local notification config
     * @return if handle this notification
     */
    @Override
    public boolean didReceiveRemoteNotifications(Application application, JSONObject userInfo,
                                                 OperationsSDKNotificationConfig config) {
        if (userInfo == null) {
            return false;
        }

        try {
            // A missing or null m_source, or any value other than "1", rejects the push with
            // false. If reading it throws, the error is only logged and processing goes on to the
            // payload check.
            if (!userInfo.isNull("m_source")) {
                String sourceValue = userInfo.getString("m_source");
                if (!"1".equals(sourceValue)) {
                    LogUtils.d(TAG, "m_source = " + sourceValue + ", ignore.");
                    return false;
                }
            } else {
                LogUtils.d(TAG, "not contain m_source, ignore.");
                return false;
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        // Only presence of the key is checked. A key with a null value still counts as handled and
        // returns true, but no payload processing happens.
        if (userInfo.has(payloadJsonKey())) {
            NotificationConfig notification = new NotificationConfig();

            if(!userInfo.isNull("msg")) {
                try {
                    notification.setContent(userInfo.getString("msg"));
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                }
            }
            if(!userInfo.isNull("m_title")) {
                try {
                    notification.setTitle(userInfo.getString("m_title"));
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                }
            }
            // Without a local config, the icons become 0 and the launch activity name becomes
            // empty.
            if (config == null) {
                notification.setSmallIcon(0);
                notification.setLargeIcon(0);
                notification.setLaunchActivityName("");
            } else {
                notification.setSmallIcon(config.getSmallIcon());
                notification.setLargeIcon(config.getLargeIcon());
                notification.setLaunchActivityName(config.getLaunchActivityName());
            }

            if(!userInfo.isNull(payloadJsonKey())) {
                try {
                    // The payload is a string holding JSON. For example, key → "{\"a\":1}" gives
                    // processNotificationData the object {"a":1}. A parse failure is logged, and
                    // the notification is still dispatched.
                    JSONObject message = new JSONObject(userInfo.getString(payloadJsonKey()));
                    LogUtils.d(TAG, "Remote message:"+message.toString());
                    //process
                    processNotificationData(notification, message);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }

            // Reached whether or not payload processing succeeded, so the return value below is
            // always true once the key is present.
            didReceiveRemoteNotifications(application, notification);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Receive notification as Map
     * @param application application
     * @param userInfo    user info
     * @param config local notification config
     * @return if handle this notification
     */
    @Override
    public boolean didReceiveRemoteNotifications(Application application, Map<String, String> userInfo,
                                                 OperationsSDKNotificationConfig config) {
        LogUtils.d(TAG, "didReceiveRemoteNotifications");
        if (userInfo == null) {
            return false;
        }

        // Unlike the JSON overload, this reads raw map values, so title and content are null when
        // "msg" or "m_title" are absent.
        if (userInfo.containsKey("m_source")) {
            String sourceValue = userInfo.get("m_source");
            if (!"1".equals(sourceValue)) {
                LogUtils.d(TAG, "m_source = " + sourceValue + ", ignore.");
                return false;
            }
            if (userInfo.containsKey(payloadJsonKey())) {
                NotificationConfig notification = new NotificationConfig();

                notification.setContent(userInfo.get("msg"));
                notification.setTitle(userInfo.get("m_title"));

                if (config == null) {
                    notification.setSmallIcon(0);
                    notification.setLargeIcon(0);
                    notification.setLaunchActivityName("");
                } else {
                    notification.setSmallIcon(config.getSmallIcon());
                    notification.setLargeIcon(config.getLargeIcon());
                    notification.setLaunchActivityName(config.getLaunchActivityName());
                }

                String message = userInfo.get(payloadJsonKey());
                // Payload processing is skipped for a null or empty value, but the notification is
                // still dispatched and true returned.
                if(!TextUtils.isEmpty(message)) {
                    try {
                        JSONObject messageJson = new JSONObject(message);
                        LogUtils.d(TAG, "Remote message:"+messageJson.toString());
                        //process
                        processNotificationData(notification, messageJson);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                    }
                }

                didReceiveRemoteNotifications(application, notification);

                return true;
            } else {
                return false;
            }
        } else {
            LogUtils.d(TAG, "not contain m_source, ignore.");
            return false;
        }
    }

    /**
     * get payload json key
     * @return payload json key
     */
    public abstract String payloadJsonKey();

    /**
     * process notification data
     * @param config      config
     * @param payload     payload
     */
    public abstract void processNotificationData(NotificationConfig config, JSONObject payload) throws JSONException;


    /**
     * notify notification to game controller
     * @param config notification config
     */
    public boolean notifyController(NotificationConfig config) {
        // Only non-empty fields are added; with all three empty, "{}" is posted. The return value
        // is whatever EventHub reports for the post.
        JSONObject message = new JSONObject();
        try {
            if (!TextUtils.isEmpty(config.getTitle())) {
                message.put("title", config.getTitle());
            }
            if (!TextUtils.isEmpty(config.getContent())) {
                message.put("content", config.getContent());
            }
            if (!TextUtils.isEmpty(config.getTicketId())) {
                message.put("question_id", config.getTicketId());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "notifyController", e);
        }
        return EventHub.Companion.postEvent("ACTION_TSH_NOTIFICATION", message.toString());
    }

    /**
     * if should show push notifications
     *
     * @param application application
     * @param notification notification
     */
    public void didReceiveRemoteNotifications(Application application, NotificationConfig notification) {
        //notify controller
        boolean notifyControllerResult = false;
        {
            // The game is always offered the event first, even in the background.
            notifyControllerResult = notifyController(notification);
            LogUtils.d(TAG, "notifyControllerResult:" + notifyControllerResult);
        }
        // Background: system notification only. Foreground and the game took the event: nothing
        // more. Foreground and not taken: system notification if enableNotificationsInGame is
        // true, then handleNotificationInGame.
        boolean foreground = isAppInForeground(application);
        if(!foreground) {
            //system notification
            notification(application, notification);
        } else if(!notifyControllerResult){
                if(enableNotificationsInGame) {
                    //system notification
                    notification(application, notification);
                }
                try {
                    handleNotificationInGame(application , notification);
                } catch (Exception e){
                    LogUtils.e(TAG, "handleNotificationInGame", e);
                }
        }
    }

    public boolean isAppInForeground(Context context) {
        boolean isAppForeground = false;
        try {
            // Any exception here is treated as background, so a system notification is shown.
            isAppForeground = SDKBackgroundUtil.isAppInForeground(context);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return isAppForeground;
    }

    /**
     * set if notifications may be displayed in game
     * @param enabled enabled
     */
    @Override
    public void setNotificationsEnabledInGame(boolean enabled) {
        LogUtils.d(TAG, "setNotificationsEnabledInGame:"+enabled);
        enableNotificationsInGame = enabled;
    }

    /**
     * Handle in game notification (games callback)
     * @param application application
     * @param config notification config
     */
    public void handleNotificationInGame(Application application, NotificationConfig config){

    }

    /**
     * Show system notification
     * @param context applicationContext
     * @param config title, description,uri ...
     */
    public abstract void notification(Application context, NotificationConfig config);

    /**
     * message state manager of this module
     * @param context applicationContext
     */
    public abstract IMessageStateManager messageStateManager(Context context);

}
