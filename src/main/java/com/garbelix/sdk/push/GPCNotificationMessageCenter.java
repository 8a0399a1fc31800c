/*
 * Routes push messages broadcast inside this app to listeners keyed by business type. onPreInit
 * stores the context, resets the listener map and registers BroadcastCodeReceiver for
 * ACTION_CODE_RECEIVER. onDestroy clears the map, unregisters the receiver and drops the context,
 * and ifReg keeps register and unregister from running twice. Each broadcast becomes a
 * GPCPushCommonMessageInfo and goes to the TSNative listener when it carries CRM data, or to the
 * SDK listener when it does not. Config reads and writes a persisted custom-handling flag.
 */
package com.garbelix.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.bean.GPCPushCommonMessageInfo;
import com.garbelix.sdk.utils.modules.Module;
import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GPCNotificationMessageCenter implements Module{

	private static final String TAG = "GPCNotificationMessageCenter";

	public interface GPCPushMesageListener {
		void handleMessage(GPCPushCommonMessageInfo pushMessage, String otherParam);
	}

	public static final String ACTION_CODE_RECEIVER = "action.GPCNotification_message_rceiver";

	/**
	 * Created on the first sharedInstance call and returned unchanged by every later call.
	 */
	private static GPCNotificationMessageCenter instance;

	public static GPCNotificationMessageCenter sharedInstance() {
		if(instance == null) {
			instance = new GPCNotificationMessageCenter();
		}
		return instance;
	}

	private Context context;

	private boolean ifReg = false;

	
	/**
	 * Holds one listener per business type, so adding a second listener for the same type replaces
	 * the first. Listeners added before onPreInit are lost, because onPreInit swaps in a new map.
	 */
	private Map<GPCSDKConstant.PushMessageBusinessType, GPCPushMesageListener> listeners = new HashMap<GPCSDKConstant.PushMessageBusinessType, GPCPushMesageListener>();
	
	public void addPushMessageLister(GPCSDKConstant.PushMessageBusinessType businessType, GPCPushMesageListener listener){
		if(listeners != null){
			listeners.put(businessType, listener);
		}
	}
	
	public void removePushMessageLister(GPCSDKConstant.PushMessageBusinessType businessType){
		if(listeners != null){
			listeners.remove(businessType);
		}
	}
	
	public boolean isReg() {
		return ifReg;
	}

	/**
	 * Uses the stored context, so it must run after onPreInit sets it. The ifReg check turns
	 * repeat calls into no-ops.
	 */
	private void registerSevicer() {
		if(!ifReg) {
			LogUtils.i(TAG, "registerReceiver");
			IntentFilter filter = new IntentFilter();
			//添加一个需要监听的Action
			filter.addAction(ACTION_CODE_RECEIVER);
			// From API 33 the receiver is registered as not exported, and below it asks senders for
			// this app's signature permission, so only broadcasts from this app reach it.
			// GPCPushMessage.sendToMessageCenter targets this package to match.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			}
			ifReg = true;
		}
	}

	private void unregisterServicer() {
		if(ifReg) {
			context.unregisterReceiver(receiver);
			ifReg = false;
		}
	}

	/**
	 * unregisterServicer unregisters whatever object this field holds at that moment, so swapping
	 * it through setReceiver after registration changes which object is unregistered.
	 */
	BroadcastCodeReceiver receiver = new BroadcastCodeReceiver();

	public class BroadcastCodeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.i(TAG, "BroadcastCodeReceiver");

			Bundle extras = intent.getExtras();

			GPCPushCommonMessageInfo pushmessage = new GPCPushCommonMessageInfo();
			pushmessage.setMessage(intent.getExtras().getString("msg"));
			pushmessage.setMqId(intent.getExtras().getString("m_qid"));
			pushmessage.setDisplay(intent.getExtras().getString("m_display"));
			pushmessage.setMessageState(intent.getExtras().getString("m_state"));

			String otherParam = extras.getString("m_crm");
			// Only TSNative and SDK keys are acted on; listeners under any other type are never
			// called. Null and empty m_crm count alike, so at most one of the two fires per
			// message. Example: m_crm "abc" reaches TSNative with "abc", while an absent m_crm
			// reaches SDK with the message text as its second argument.
			for (Iterator<GPCSDKConstant.PushMessageBusinessType> iterator = listeners.keySet().iterator(); iterator.hasNext(); ) {
				GPCSDKConstant.PushMessageBusinessType businessType = iterator.next();

				if(businessType == GPCSDKConstant.PushMessageBusinessType.TSNative){//带crm信息的消息交给TSNative监听
					if(otherParam != null && !otherParam.equals("")){
						listeners.get(GPCSDKConstant.PushMessageBusinessType.TSNative).handleMessage(pushmessage, otherParam);
					}
				}else if(businessType == GPCSDKConstant.PushMessageBusinessType.SDK){
					if(otherParam == null || otherParam.equals("")){//无crm信息的消息交给SDK监听
						listeners.get(GPCSDKConstant.PushMessageBusinessType.SDK).handleMessage(pushmessage, pushmessage.getMessage());
					}
				}
			}

		}
	}

	@Override
	public void onPreInit(Context context, GPCConfiguration config) {
		listeners = new HashMap<GPCSDKConstant.PushMessageBusinessType, GPCPushMesageListener>();
		// The context is set before registerSevicer runs, because registering the receiver needs
		// it.
		this.context = context;
		registerSevicer();
	}

	@Override
	public void onAsyncInit() {

	}

	@Override
	public void onInitFinish() {

	}

	@Override
	public void onSessionIdChange(String oldSessionId, String newSessionId) {

	}

	@Override
	public void onIGXIdChange(String oldIgxId, String newIgxId) {

	}

	@Override
	public void onGameIdChange(String oldGameId, String newGameId) {

	}

	@Override
	public void onDestroy() {
		// The context is nulled last, because unregisterServicer still needs it to unregister the
		// receiver.
		listeners.clear();
		listeners = new HashMap<GPCSDKConstant.PushMessageBusinessType, GPCPushMesageListener>();
		unregisterServicer();
		context = null;
	}

	private Config config = new Config();

	public Config getConfig() {
		return config;
	}

	public static class Config {

		/**
		 * Each call builds a new GPCPushNotificationProfile on the given context and logs the
		 * stored flag at error level before returning it.
		 */
		public boolean isCustomHandle(Context context) {
			GPCPushNotificationProfile pushStorageService = new GPCPushNotificationProfile(context);
			LogUtils.e(TAG," pushStorageService.isCustomHandleMessage"+pushStorageService.isCustomHandleMessage());
			return pushStorageService.isCustomHandleMessage();
		}

		public void setCustomHandle(Context context, boolean isNeed) {
			GPCPushNotificationProfile pushStorageService = new GPCPushNotificationProfile(context);
			pushStorageService.setCustomHandleMessageFlag(isNeed);
		}
	}

	public boolean isIfReg() {
		return ifReg;
	}

	/**
	 * Changes only the flag that registerSevicer and unregisterServicer check; it neither
	 * registers nor unregisters the receiver.
	 */
	public void setIfReg(boolean ifReg) {
		this.ifReg = ifReg;
	}

	/**
	 * Returns the live map, not a copy, so changes made by the caller affect dispatch directly.
	 */
	public Map<GPCSDKConstant.PushMessageBusinessType, GPCPushMesageListener> getListeners() {
		return listeners;
	}

	/**
	 * Dispatch and onDestroy use whatever map is set here until onPreInit replaces it again.
	 */
	public void setListeners(Map<GPCSDKConstant.PushMessageBusinessType, GPCPushMesageListener> listeners) {
		this.listeners = listeners;
	}

	public BroadcastCodeReceiver getReceiver() {
		return receiver;
	}

	public void setReceiver(BroadcastCodeReceiver receiver) {
		this.receiver = receiver;
	}
}
