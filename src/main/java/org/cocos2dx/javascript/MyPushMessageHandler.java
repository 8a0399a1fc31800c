/*
 * Base for push handlers that plug into the SDK's GPCPushMessageHandler: subclasses supply the
 * notification icon and title, and handle turns an incoming intent into a MyPushMessage and
 * decides how it is shown. When generateNotification returns false, as the default does,
 * MyPushMessage.notify broadcasts to the message center and may post the standard notification;
 * when it returns true, only the broadcast is sent.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;

import com.garbelix.sdk.push.GPCMessageMarker;
import com.garbelix.sdk.push.GPCPushMessageHandler;
import com.garbelix.util.LogUtils;

public abstract class MyPushMessageHandler extends GPCPushMessageHandler {

    private static final String TAG = "MyPushMessageHandler";
    private Context context;

    private int resId;



    public MyPushMessageHandler(Context context,int resId) {
        super(context);
        this.context = context;
        this.resId = resId;
    }

    /**
     * 返回通知栏图标
     * */
    @Override
    public abstract int notificationIcon();

    /**
     * 返回通知栏显示的消息标题
     * */
    @Override
    public abstract String notificationTitle();

    /**
     * 返回true时不显示默认通知栏。
     *
     * */
    @Override
    public boolean isCustomHandle() {
        return false;
    }



    /**
     * 返回的值为true，则说明自己已经生成通知栏并发送，只插入消息中心；返回的值为false，则按照默认样式显示通知栏
     * */
    @Override
    public boolean generateNotification(Context context, String msg, String qid, String appState,Class<?> launchActivity) {
        return false;
    }

    @Override
    public void handle(Intent intent) {
        LogUtils.e(TAG, "GPCPushMessageHandler:onMessage");

        if(context == null){
            LogUtils.e(TAG, "context is null!");
        }else {
            LogUtils.d(TAG, "context is not null!");
        }

        // Without extras, create returns null and the method stops after logging.
        MyPushMessage pushMessage = MyPushMessage.create(intent.getExtras(),resId);

        if (pushMessage == null) {
            LogUtils.d(TAG, "pushMessage is null");
            return;
        }

        //游戏内部自定义通知
        //通知栏通知&插入消息中心

        String appState = "2";

        Class<?> launchActivity = null;
        // Both lookups share one try, so if the state lookup throws, appState keeps its preset
        // value and launchActivity stays null.
        try {
            appState = GPCMessageMarker.getAPPState(context);

            launchActivity = pushMessage.getLaunchActivity(context);

        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        // Subclasses that override generateNotification receive the launch activity found above,
        // which may be null.
        if (!generateNotification(context, pushMessage.getMsg(), pushMessage.getMessageId(), appState, launchActivity)) {
            LogUtils.d(TAG, "generateNotification false");
            pushMessage.notify(context, isCustomHandle(), notificationIcon(), notificationTitle());
        } else {
            LogUtils.d(TAG, "sendToMessageCenter");
            pushMessage.sendToMessageCenter(context);
        }
    }

}
