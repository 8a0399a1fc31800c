/*
 * Carries one push payload (text, CRM data, message id, display type, icon resource and source)
 * and delivers it. notify first broadcasts the payload to GPCNotificationMessageCenter inside this
 * app. It then asks shouldShowNotification whether to also post a system notification, which opens
 * the app's launch activity when tapped. The static create methods build instances from a Bundle
 * or a JSON object, and isTargetSource lets callers drop messages from other sources. Building the
 * notification branches on API level: a channel on 26 and up, Notification.Builder on 20 to 25,
 * and a reflective legacy path below that.
 */
package com.garbelix.sdk.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;
import com.garbelix.util.Utils;
import com.garbelix.util.backgroundcheck.SDKBackgroundUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONObject;

public class GPCPushMessage {

    private static final String TAG = "GPCPushMessage";

    /**
     * 消息内容
     */
    protected String msg;
    /**
     * CRM信息
     */
    protected String crmInfo;
    /**
     * 消息ID
     */
    protected String messageId;
    /**
     * 消息类型
     */
    protected String display;

    /**
     * 图标资源ID
     */
    protected int iconResId;
    /**
     * 来源
     */
    protected String source;

    public GPCPushMessage(int iconResId, String msg, String crmInfo, String messageId,
                          String display, String source) {
        super();
        this.msg = msg;
        this.crmInfo = crmInfo;
        this.messageId = messageId;
        this.display = display;
        this.iconResId = iconResId;
        this.source = source;
    }

    /**
     * The broadcast is sent even when the notification is suppressed, so message center listeners
     * see every message.
     */
    public void notify(final Context context, boolean customHandle, int icon, String title) {
        sendToMessageCenter(context);
        showIfAllowed(context, customHandle, icon, title);
    }

    /**
     * Extras come from buildExtras, whose keys msg, m_qid, m_display, m_crm and m_state match what
     * BroadcastCodeReceiver reads.
     */
    public void sendToMessageCenter(Context context) {
        Intent intent = new Intent();
        intent.setAction(GPCNotificationMessageCenter.ACTION_CODE_RECEIVER);
        intent.setPackage(context.getPackageName());
        intent.putExtras(buildExtras(context));
        context.sendBroadcast(intent);
    }

    protected void showIfAllowed(Context context, boolean customHandle, int icon, String title) {
        if (shouldShowNotification(context, customHandle)) {
            showNotification(context, icon, title);
        }
    }

    /**
     * notificationsEnabledInGame=true:   显示通知
     * notificationsEnabledInGame=false:  应用运行且在前台时不显示通知，否则显示通知
     */
    protected boolean shouldShowNotification(Context context, boolean customHandle) {
        //crmInfo有值、消息为空或自定义处理时不显示通知
        if (!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || customHandle) {
            // Null and empty crmInfo count alike here, so a Bundle-built message with no m_crm
            // (null) and a JSON-built one (empty string) both pass this gate.
            LogUtils.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || isCustom");
            return false;
        }
        LogUtils.i(TAG, "notificationsEnabledInGame: " + notificationsEnabledInGame);
        if (notificationsEnabledInGame) {//显示通知
            return true;
        } else {
            // With the flag off, the result depends on the app's state: not running means show,
            // running in the foreground means hide, and running in the background means show. Any
            // exception from these checks hides the notification.
            try {
                boolean appRun = DeviceUtil.isAPPRun(context);
                LogUtils.d(TAG, "isAPPRun: " + appRun);
                return appRun ? !SDKBackgroundUtil.isAppInForeground(context) : true;
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
                return false;
            }
        }
    }

    /**
     * Returns 由游戏决定是否显示通知的标记（默认:false，更为严格的判断逻辑）
     */
    public boolean isNotificationsEnabledInGame() {
        return notificationsEnabledInGame;
    }


    /**
     * 由游戏决定是否显示通知的标记
     *
     * @param notificationsEnabledInGame 默认:false
     */
    public void setNotificationsEnabledInGame(boolean notificationsEnabledInGame) {
        this.notificationsEnabledInGame = notificationsEnabledInGame;
    }

    /**
     * The default false means that, per shouldShowNotification, notifications are held back while
     * the app is running in the foreground.
     */
    protected boolean notificationsEnabledInGame = false;

    /**
     * Returns 0 to 49999 from a fresh Random. The value serves as both the PendingIntent request
     * code and the notification id, so successive notifications usually get different ids and
     * stand side by side. Their PendingIntents also usually stay distinct, so FLAG_UPDATE_CURRENT
     * does not rewrite an earlier one's extras.
     */
    protected int nextRandomInt() {
        Random random = new Random();
        int randomIntValue = random.nextInt(50000);
        LogUtils.i(TAG, "randomIntValue:" + (randomIntValue));
        return randomIntValue;
    }

    protected void showNotification(Context context, int icon, String title) {
        // If no launch activity can be resolved, no notification is posted and the method returns
        // quietly.
        Class<?> launchActivity = getLaunchActivity(context);
        if (launchActivity != null) {
            LogUtils.d(TAG, "launchActivity:" + launchActivity.getName());
        } else {
            return;
        }
        Intent notificationIntent = new Intent(context, launchActivity);
        Bundle extras = new Bundle();
        extras.putString("messageId", messageId);
        // messageId and the app state travel in the tap intent, so the launch activity receives
        // them as extras.
        extras.putString("messageState", GPCMessageMarker.getAPPState(context));
        notificationIntent.putExtras(extras);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing launch activity at the top of its
        // task instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is needed because Android 12 and later reject PendingIntents that carry
        // no mutability flag.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                nextRandomInt(), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification;
        // N_MR1 is 25, so 26 and up go to showChannelNotification, which posts by itself; the flag
        // and defaults steps below run only on older releases.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
            showChannelNotification(context, icon, title, contentIntent);
        } else {
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                notification = buildNotification(context, icon, title, contentIntent);
            } else {
                notification = createLegacyNotification(context, icon, title, contentIntent);
            }
            // Auto cancels the notification upon touching on it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // 默认为4
            notification.defaults = Notification.DEFAULT_LIGHTS;
            // FLAG_AUTO_CANCEL removes the notification when tapped. Assigning defaults replaces
            // rather than adds, so only the default lights apply, without default sound or
            // vibration.
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id comes from a second nextRandomInt call, independent of the
            // PendingIntent request code.
            notificationManager.notify(nextRandomInt(), notification);
        }
    }

    /**
     * 创建状态栏通知
     *
     * @param context
     * @param icon          小图标
     * @param contentTitle  标题
     * @param contentIntent 点击事件跳转intent
     * @return 状态通知
     */
    @NonNull
    protected Notification createLegacyNotification(Context context, int icon, String contentTitle,
                                                    PendingIntent contentIntent) {
        Notification notification = new Notification();
        notification.icon = icon;

        try {
            // setLatestEventInfo is looked up by reflection because it was removed from the public
            // SDK. Any lookup or call failure is logged, and the notification is then returned
            // with only its icon set.
            Method deprecatedMethod = notification.getClass().getMethod("setLatestEventInfo",
                    Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);

            deprecatedMethod.invoke(notification, context, contentTitle, msg, contentIntent);

        } catch (NoSuchMethodException nsme) {
            LogUtils.w(TAG, "Method not found", nsme);
        } catch (IllegalAccessException ille) {
            LogUtils.w(TAG, "Method not found", ille);
        } catch (IllegalArgumentException iae) {
            LogUtils.w(TAG, "Method not found", iae);
        } catch (InvocationTargetException ite) {
            LogUtils.w(TAG, "Method not found", ite);
        }
        return notification;
    }

    /**
     * 创建状态栏通知（>=16）
     *
     * @param context
     * @param icon          小图标
     * @param contentTitle  标题
     * @param contentIntent 点击事件跳转intent
     * @return 状态通知
     */
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    protected Notification buildNotification(Context context, int icon, String contentTitle,
                                             PendingIntent contentIntent) {
        // A positive iconResId selects that resource as the large icon, while zero or a negative
        // value falls back to the app icon.
        Bitmap bitmap = iconResId <= 0 ? Utils.getApplicationIconBitmap(context)
                : BitmapFactory.decodeResource(context.getResources(), iconResId);

        // No auto-cancel is set here; showNotification adds FLAG_AUTO_CANCEL afterwards.
        Notification notification = new Notification.Builder(context).setWhen(
                System.currentTimeMillis()).setContentTitle(contentTitle)
                .setContentText(msg).setSmallIcon(icon).setLargeIcon(bitmap)
                .setContentIntent(contentIntent).build();
        return notification;
    }

    /**
     * 创建status通知栏 单通道
     *
     * @param context
     * @param icon
     * @param contentTitle
     * @param contentIntent
     */
    @TargetApi(android.os.Build.VERSION_CODES.O)
    protected void showChannelNotification(Context context, int icon, String contentTitle,
                                           PendingIntent contentIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        //设置channel
        // The user-visible name of the channel.
        CharSequence name = "Channel1";
        // With the fixed id "1", every message shares one channel. Recreating an existing channel
        // on each call does not reset settings the user has changed on it.
        String id = "1";
        NotificationChannel channel = new NotificationChannel(id, name, importance);

        // Configure the notification channel.
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.setShowBadge(true);
        notificationManager.createNotificationChannel(channel);

        Notification.Builder builder = new Notification.Builder(context, id);

        Bitmap bitmap = iconResId <= 0 ? Utils.getApplicationIconBitmap(context) : BitmapFactory.decodeResource(context.getResources(), iconResId);

        Notification notification = builder.setSmallIcon(icon).setLargeIcon(bitmap)
                .setContentIntent(contentIntent).setContentTitle(contentTitle)
                .setAutoCancel(true).setContentText(msg)
                .build();
        // Posts directly, unlike the older paths, with setAutoCancel standing in for
        // FLAG_AUTO_CANCEL.
        notificationManager.notify(nextRandomInt(), notification);
    }


    @NonNull
    protected Bundle buildExtras(Context context) {
        // Null fields are put as null values, and the receiver reads them back as null.
        Bundle extras = new Bundle();
        extras.putString("msg", msg);
        extras.putString("m_qid", messageId);
        extras.putString("m_display", display);
        extras.putString("m_crm", crmInfo);
        extras.putString("m_state", GPCMessageMarker.getAPPState(context));
        return extras;
    }

    /**
     * Resolves the class named in the package's launcher intent. If loading fails, the error is
     * logged and null is returned, which makes showNotification skip posting.
     */
    public Class<?> getLaunchActivity(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        String className = intent.getComponent().getClassName();
        Class<?> launchActivity = null;
        try {
            launchActivity = Class.forName(className);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return launchActivity;
    }

    /**
     * A null bundle gives null, and absent keys leave the matching fields null. Unlike the JSON
     * form, msg and m_qid are not required here.
     */
    public static GPCPushMessage create(Bundle bundle, int icon) {
        GPCPushMessage message = null;
        if (bundle != null) {
            String msg = bundle.getString("msg");
            String crmInfo = bundle.getString("m_crm");
            String messageId = bundle.getString("m_qid");
            String displayType = bundle.getString("m_display");
            String source = bundle.getString("m_source");
            LogUtils.d(TAG, "msg:" + msg + ",crm:" + crmInfo + ",qid:" + messageId
                    + ",display:" + displayType + ",source:" + source);
            message = new GPCPushMessage(icon, msg, crmInfo, messageId, displayType, source);
        }
        return message;
    }

    /**
     * 根据JSON创建PushMessage
     */
    public static GPCPushMessage create(JSONObject json, int icon) {
        GPCPushMessage message = null;
        try {
            // isNull is true both for a missing key and for an explicit JSON null, so either one
            // rejects the message.
            if (json.isNull("msg")) {
                LogUtils.e(TAG, "The data is illegal. msg not found.");
                return null;
            }
            if (json.isNull("m_qid")) {
                LogUtils.e(TAG, "The data is illegal. m_qid not found.");
                return null;
            }

            String msg = json.getString("msg");
            String messageId = json.getString("m_qid");

            // Optional keys default to an empty string. For example, {"msg":"hi","m_qid":"7"}
            // yields crmInfo, display and source all "", so the message can still be shown and
            // passes isTargetSource.
            String crmInfo = "";
            if (!json.isNull("m_crm")) {
                crmInfo = json.getString("m_crm");
            }
            String displayType = "";
            if (!json.isNull("m_display")) {
                displayType = json.getString("m_display");
            }
            String source = "";
            if (!json.isNull("m_source")) {
                source = json.getString("m_source");
            }
            LogUtils.d(TAG, "msg:" + msg + ",crm:" + crmInfo + ",qid:" + messageId
                    + ",display:" + displayType);
            message = new GPCPushMessage(icon, msg, crmInfo, messageId, displayType, source);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return message;
    }

    /**
     * 消息内容
     */
    public String getMsg() {
        return msg;
    }

    /**
     * CRM信息
     */
    public String getCrmInfo() {
        return crmInfo;
    }

    /**
     * 消息ID
     */
    public String getMessageId() {
        return messageId;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * 推送来源
     */
    public String getSource() {
        return source;
    }

    /**
     * 判断推送消息是否属于被接受的消息源
     *
     * @return true: 正确来源 false：不正确的来源
     */
    public boolean isTargetSource() {
        // A null or empty source and "0" are accepted; any other value, for example "2", is
        // rejected.
        if (TextUtils.isEmpty(source)) {
            LogUtils.d(TAG, "source is null.");
            return true;
        }
        if ("0".equals(source)) {
            LogUtils.d(TAG, "source is " + source);
            return true;
        }
        LogUtils.d(TAG, "source is " + source + ", ignore.");
        return false;
    }
}
