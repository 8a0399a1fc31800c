/*
 * Carries one push payload (text, message id, display and CRM fields) and turns it into two
 * outputs: a broadcast that feeds the message center, and a system notification whose tap reopens
 * the app's launch activity. Instances come from either create factory, one reading an intent's
 * extras and one reading a JSON object. notify sends the broadcast first, then posts a
 * notification only when no CRM info is set, the text is non-empty and the caller is not handling
 * display itself. The notification path picks one of three builders by API level.
 */
package org.cocos2dx.javascript;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garbelix.sdk.push.GPCMessageMarker;
import com.garbelix.util.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONObject;

public class MyPushMessage {

    private static final String TAG = "IGGPushMessage";
    private String msg;
    private String crmInfo;
    private String messageId;
    private String display;
    /**
     * Drawable resource decoded as the large icon on API 20 and above; the reflective path used on
     * API 19 and lower ignores it.
     */
    private int resId;

    public MyPushMessage(int resId,String msg, String crmInfo, String messageId, String display) {
        this.msg = msg;
        this.crmInfo = crmInfo;
        this.messageId = messageId;
        this.display = display;
        this.resId = resId;
    }

    //通知栏通知&插入消息中心
    public void notify(Context context, boolean isCustom, int icon, String title) {
        // The broadcast goes out before the display check, so the message center receives the
        // message even when isShowNotification rejects it or no launch activity is found.
        sendToMessageCenter(context);
        showNotificationIfNeed(context, isCustom, icon, title);
    }

    /**
     * Sends an implicit broadcast carrying getBundle's extras; its msg, m_qid, m_display and m_crm
     * keys are the same ones create(Bundle) reads, and m_state is added on top.
     */
    public void sendToMessageCenter(Context context) {
        Intent intent = new Intent();
        intent.setAction("action.GPCNotification_message_rceiver");
        Bundle bundle = getBundle(context);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);

    }

    private void showNotificationIfNeed(Context context, boolean isCustom, int icon, String title) {
        if (isShowNotification(isCustom)) {
            showNotification(context, icon, title);
        }
    }

    private boolean isShowNotification(boolean isCustom) {
        // Shows only when all three hold: crmInfo null or empty, msg non-empty, isCustom false.
        // For example crmInfo null, msg "hi", isCustom false gives true; setting crmInfo to "x" or
        // msg to "" gives false.
        if (!(TextUtils.isEmpty(crmInfo) && !TextUtils.isEmpty(msg) && !isCustom)) {
            LogUtils.w(TAG, "!TextUtils.isEmpty(crmInfo) || TextUtils.isEmpty(msg) || isCustom");
            return false;
        }
        return true;
    }

    private int randomIntValue() {
        // Range is 0 to 49999. Separate draws supply the PendingIntent request code and the
        // notification id, so a new notification replaces an earlier one only when two draws
        // collide.
        int value = new Random().nextInt(50000);
        LogUtils.i(TAG, "randomIntValue:" + value);
        return value;
    }


    private void showNotification(Context context, int icon, String title) {

        // A null result ends the method before the receive event is reported or anything is
        // posted.
        Class<?> launchActivity = getLaunchActivity(context);

        if (launchActivity == null) {
            return;
        }

        LogUtils.d(TAG, "launchActivity:" + launchActivity.getName());

        final Intent intent = new Intent(context, launchActivity);

        Bundle bundle = new Bundle();
        bundle.putString("messageId", messageId);
        // The tap intent carries the app state captured now, when the notification is built, not
        // the state at tap time.
        bundle.putString("messageState", GPCMessageMarker.getAPPState(context));

        intent.putExtras(bundle);
        // CLEAR_TOP with SINGLE_TOP reuses a running launch activity: activities above it are
        // closed, and if it is on top it gets the intent through onNewIntent instead of being
        // recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, and FLAG_IMMUTABLE
        // is required for pending intents on API 31 and above.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, randomIntValue(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        //发送事件：收到push
        GPCMessageMarker.onMessage(context, messageId, GPCMessageMarker.getAPPState(context));


        // SDK_INT above N_MR1 means API 26 or higher, where a notification needs a channel; that
        // path posts by itself and returns, so the flag and defaults set below apply only to API
        // 25 and lower.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            //适配API 26及以上
            notifyCompactForApi25(context, icon, title, pendingIntent);
            return;
        }

        Notification notification = null;
        // Above KITKAT means API 20 to 25 here, which use Notification.Builder; API 19 and lower
        // fall back to the reflective builder.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            //适配API 20及以上
            notification = getNotificationCompactForApi19(context, icon, title, pendingIntent);
        } else {
            notification = getNotification(context, icon, title, pendingIntent);
        }
        // Auto-cancel removes the notification when tapped. Assigning defaults replaces it rather
        // than adding to it, so only the default light is used, with no default sound or
        // vibration.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_LIGHTS;  //默认使用系统指示灯
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(randomIntValue(), notification);


    }


    @NonNull
    private Notification getNotification(Context context, int icon, String title, PendingIntent pendingIntent) {
        Notification notification = new Notification();
        notification.icon = icon;//设置状态栏通知图标
        try {
            // Any lookup or invocation failure is logged and swallowed, so the returned
            // notification then carries only its icon, with no title, text or tap action.
            Method method = notification.getClass().getMethod("setLatestEventInfo", new Class[]{Context.class, CharSequence.class, CharSequence.class, PendingIntent.class});
            method.invoke(notification, context, title, msg, pendingIntent);
        } catch (NoSuchMethodException e) {
            LogUtils.w(TAG, "Method not found", e);
        } catch (IllegalAccessException e) {
            LogUtils.w(TAG, "Method not found", e);
        } catch (IllegalArgumentException e) {
            LogUtils.w(TAG, "Method not found", e);
        } catch (InvocationTargetException e) {
            LogUtils.w(TAG, "Method not found", e);
        }
        return notification;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification getNotificationCompactForApi19(Context context, int icon, String title, PendingIntent pendingIntent) {
        Resources res = context.getResources();

        // decodeResource returns null when the resource cannot be decoded, and the notification
        // then shows no large icon.
        Bitmap btm = BitmapFactory.decodeResource(res, this.resId);

        Notification notification = new Notification.Builder(context)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(msg)
                .setSmallIcon(icon)
                .setLargeIcon(btm)
                .setContentIntent(pendingIntent)
                .build();

        return notification;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void notifyCompactForApi25(Context context, int icon, String title, PendingIntent pendingIntent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every notification; when the same id already exists, the
        // platform keeps the existing channel's light and badge settings instead of applying these
        // values again.
        String id = "1";
        String name = "Channel1";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel mChannel;
        mChannel = new NotificationChannel(id, name, importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.GREEN);
        mChannel.setShowBadge(true);

        manager.createNotificationChannel(mChannel);

        Notification.Builder builder = new Notification.Builder(context, id);

        Resources res = context.getResources();

        Bitmap btm = BitmapFactory.decodeResource(res, this.resId);

        builder.setSmallIcon(icon)
                .setLargeIcon(btm)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(msg)
                .setNumber(3);

        Notification notification = builder.build();

        manager.notify(randomIntValue(), notification);

    }

    @NonNull
    private Bundle getBundle(Context context) {
        Bundle bundle = new Bundle();
        // Each field maps to one key; a null field is stored as a null string.
        bundle.putString("msg", msg);
        bundle.putString("m_qid", messageId);
        bundle.putString("m_display", display);
        bundle.putString("m_crm", crmInfo);
        bundle.putString("m_state", GPCMessageMarker.getAPPState(context));
        return bundle;
    }

    public Class<?> getLaunchActivity(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        // The class name comes from the component of the package's launch intent, as resolved by
        // the package manager.
        String className = context.getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();
        Class<?> clz = null;
        try {
            // Any loading failure is logged and yields null, which showNotification treats as
            // nothing to open.
            clz = Class.forName(className);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return clz;
    }


    /**
     * Missing keys come through as null fields. A null bundle gives null, which handle checks for
     * before doing anything else.
     */
    public static MyPushMessage create(Bundle bundle,int resId) {
        if (bundle != null) {
            String msg = bundle.getString("msg");
            String crm = bundle.getString("m_crm");
            String qid = bundle.getString("m_qid");
            String display = bundle.getString("m_display");

            LogUtils.d(TAG, "msg:" + msg + ",crm:" + crm + ",qid:" + qid + ",display:" + display);

            return new MyPushMessage(resId,msg, crm, qid, display);
        }
        return null;
    }

    public static MyPushMessage create(JSONObject json,int resId) {

        MyPushMessage message = null;
        try {
            // msg and m_qid are required: a missing one makes getString throw, the catch logs it,
            // and the method returns null.
            String msg = json.getString("msg");
            String qid = json.getString("m_qid");
            String crm = "";
            // isNull is true for both an absent key and an explicit JSON null, so m_crm and
            // m_display fall back to empty strings; isShowNotification treats an empty string the
            // same as null.
            if (!json.isNull("m_crm")) {
                crm = json.getString("m_crm");
            }
            String display = "";
            if (!json.isNull("m_display")) {
                display = json.getString("m_display");
            }
            LogUtils.d(TAG, "msg:" + msg + ",crm:" + crm + ",qid:" + qid + ",display:" + display);
            message = new MyPushMessage(resId,msg, crm, qid, display);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }


        return message;
    }

    public String getMsg() {
        return msg;
    }


    public String getCrmInfo() {
        return crmInfo;
    }


    public String getMessageId() {
        return messageId;
    }


    public String getDisplay() {
        return display;
    }


}
