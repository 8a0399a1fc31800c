/*
 * Base handler for Amazon Device Messaging callbacks, meant to be subclassed by an app service.
 * onMessage builds a GPCPushMessage from the intent extras and offers it to the
 * generateNotification hook. When the hook returns false, the SDK posts a notification using the
 * subclass icon and title; when it returns true, the message goes to the message center.
 * Registration callbacks send the token to the device service or remove it.
 */
package com.garbelix.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;

/**
 * Amazon ADM 消息处理类
 * <p>项目需新建一个Service去继承该类</p>
 */
public abstract class GPCADMIntentService extends ADMMessageHandlerBase {
	private static final String TAG = "ADMIntentService";
	public GPCADMIntentService() {
		// The no-argument constructor passes a fixed handler name to the base class.
		super("ADMMessageHandleService");
	}

	public GPCADMIntentService(String className) {
		super(className);
	}

	protected void onMessage(final Intent intent) {
		LogUtils.d(TAG, "ADMIntentService:onMessage");
		final Context applicationContext = getApplicationContext();
		// The second argument is 0; a null result means the extras did not yield a message, and it
		// is dropped.
		GPCPushMessage gpcMsg = GPCPushMessage.create(intent.getExtras(), 0);
		if (gpcMsg == null) {
			return;
		}
		// App state comes from GPCMessageMarker.getAPPState: "2" when the app is not running or in
		// the background, "5" when it is in the foreground.
		if (!generateNotification(applicationContext, gpcMsg.getMsg(), gpcMsg.getMessageId(), GPCMessageMarker.getAPPState(applicationContext), gpcMsg.getLaunchActivity(applicationContext))) {
			gpcMsg.notify(applicationContext, isCustomHandle(), notificationIcon(applicationContext), notificationTitle(applicationContext));
		} else
			gpcMsg.sendToMessageCenter(applicationContext);
	}

	protected boolean isCustomHandle() {
		// Whether the notification is handled by the app comes from the shared message center
		// configuration.
		return GPCNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(getApplicationContext());
	}
    /**
     * 收到推送后程序需要额外处理时重写此方法
     * 1.如果返回值是false，SDK会调用gpcMsg.notify(applicationContext, isCustomHandle(), notificationIcon(applicationContext), notificationTitle(applicationContext))生成通知
     * 2.如果返回值是true，SDK不会生成通知，而是将消息发送到消息中心
     *
     * @param msg         消息内容
     * @param messageId   消息ID
     * @param appState    应用当前的状态
     * @param launchClass 点击通知默认启动的Activity
     * @return true 不生成通知，消息发送到消息中心；false 由SDK生成通知
     */
    public boolean generateNotification(Context context, String msg, String messageId, String appState, Class<?> launchClass) {
		// Default false, so the SDK builds the notification unless a subclass overrides this.
		return false;
	}

    /**
     * 当收到notification时候的图标
     */
	public abstract int notificationIcon(Context context);
    /**
     * 当收到notification时候的标题
     */
	public abstract String notificationTitle(Context context);


	@Override
	protected void onRegistered(String registrationId) {
		LogUtils.d(TAG, "ADMIntentService:onRegistered:" + registrationId);
		// The token is registered with the ADM type name.
		MiscFactory.getMobileDeviceService(getApplicationContext()).register(GPCPushType.ADM.toString(), registrationId);
	}

	@Override
	protected void onUnregistered(String registrationId) {
		LogUtils.d(TAG, "ADMIntentService:onUnregistered:" + registrationId);
		MiscFactory.getMobileDeviceService(getApplicationContext())
				.unregister(registrationId);
	}

	@Override
	protected void onRegistrationError(String error) {
		// Errors are only logged; nothing retries the registration here.
		LogUtils.e(TAG, "ADMIntentService:onRegistrationError:" + error);
	}
}
