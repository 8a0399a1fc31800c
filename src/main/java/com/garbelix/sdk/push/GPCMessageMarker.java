/*
 * Reports a push message's state change to the server, either right away or as a saved task.
 * onMessage marks a message with the given state. onMessageUpdateState reads the id and state from
 * intent extras, marks "3" only when the state is "2", then resets the extras. markMessage uses
 * the deprecated service when the static flag is set, the current device service once modules are
 * initialized, and otherwise saves a LegacyTask. getAPPState gives the state string used when a
 * message arrives.
 */
package com.garbelix.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.push.service.MessageMarkingListener;
import com.garbelix.sdk.push.service.MobileDeviceServiceDeprecated;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.legacytask.LegacyTask;
import com.garbelix.sdk.utils.modules.legacytask.LegacyTaskPersistence;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;
import com.garbelix.util.backgroundcheck.SDKBackgroundUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCMessageMarker {

    private static final String TAG = "GPCMessageMarker";

    /**
     * When true, every mark goes through MobileDeviceServiceDeprecated, whether modules are
     * initialized or not.
     */
    public static boolean sDeprecatedService = false;

    public static void onMessage(Context context,
                                 String messageId, String state) {
        LogUtils.i(TAG, "Received messageId: " + messageId);
        LogUtils.i(TAG, "State of queue to be updated to: " + state);
        markMessage(context, messageId, state);
    }

    public static void onMessageUpdateState(Context context, Intent intent) {
        LogUtils.i(TAG, "onMessageUpdateState");
        if (intent == null) {
            LogUtils.i(TAG, "intent is null.");
            return;
        }
        if (intent.getExtras() == null) {
            LogUtils.i(TAG, "intent.getExtras() is null.");
            return;
        }
        String messageId = intent.getExtras().getString("messageId");
        String messageState = intent.getExtras().getString("messageState");
        LogUtils.i(TAG, "onMessageUpdateState:" + messageId + ","
                + messageState);
        // Example: messageId "abc" with messageState "2" sends mark "3" for "abc"; messageState
        // "5" or an empty id marks nothing.
        if (messageId != null && !messageId.equals("")
                && messageState != null && messageState.equals("2")) {
            markMessage(context, messageId, "3");
        }

        // Runs even when nothing was marked. It sets the id to "" and the state to "0", so
        // handling the same intent again fails the check above.
        clearMessageExtras(intent);
    }

    private static void markMessage(Context context, String messageId,
                                     String state) {
        LogUtils.d(TAG, "onMessageRead:" + messageId + ", " + state);
        // Empty ids are rejected before any path, so no task is saved for them either.
        if (TextUtils.isEmpty(messageId)) {
            LogUtils.e(TAG, "Invalid Content, messageId is null!");
            return;
        }
        if (sDeprecatedService) {
            LogUtils.i(TAG, "Using Deprecated Service!");
            new MobileDeviceServiceDeprecated().markMessage(messageId, state,
                    new MobileDeviceServiceDeprecated.MessageMarkingListener() {
                        @Override
                        public void onMessageMarkingFinished(GPCException error) {
                            // Success and failure are only logged; a failed mark is not retried.
                            if (error.isNone()) {
                                LogUtils.i(TAG, "onMessageRead success");
                            } else {
                                LogUtils.i(TAG, "onMessageRead failed");
                            }
                        }
                    });
        } else {
            // Without module initialization the device service is not used, and the mark is saved
            // for later.
            if (ModulesManager.isInited()) {
                LogUtils.d(TAG, "ModulesManager.isInited() : true");

                MiscFactory.getDeviceService().markMessage(messageId, state, new MessageMarkingListener() {
                    @Override
                    public void onMessageMarkingFinished(GPCException error) {
                        if (error.isNone()) {
                            LogUtils.i(TAG, "onMessageRead success");
                        } else {
                            LogUtils.i(TAG, "onMessageRead failed");
                        }
                    }
                });
            } else {
                LogUtils.d(TAG, "ModulesManager.isInited() : false");
                // Saved as type 1 named MessageRead, with a random UUID as its id and the message
                // id and state in JSON.
                LegacyTask task = new LegacyTask();
                task.setTaskId(UUID.randomUUID().toString());
                task.setType(1);
                task.setName("MessageRead");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message_read_id", messageId);
                    jsonObject.put("message_read_type", state);
                    task.setData(jsonObject.toString());
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                }
                LogUtils.d(TAG, "save:" + task.toString());
                LegacyTaskPersistence persistence = new LegacyTaskPersistence(
                        context);
                persistence.save(task);
            }
        }
    }

    private static void clearMessageExtras(Intent intent) {
        intent.putExtra("messageId", "");
        intent.putExtra("messageState", "0");
    }

    public static String getAPPState(Context context) {
        String state;
        // A stopped app returns the same "2" as a background app; only the foreground gives "5".
        if (!DeviceUtil.isAPPRun(context)) {
            LogUtils.i(TAG, "Received message when app is offline");
            state = "2";
        } else if (SDKBackgroundUtil.isAppInForeground(context)) {
            LogUtils.i(TAG, "Received message when app in foreground");
            state = "5";
        } else {
            LogUtils.i(TAG, "Received message when app in background");
            state = "2";
        }
        return state;
    }
}
