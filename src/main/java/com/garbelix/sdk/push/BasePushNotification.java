/*
 * Abstract base for one push provider that registers this device's push token with the device
 * service and removes it on teardown. initialize stores the user id and, only on the first call,
 * checks isSupported, subscribes to session invalidation and runs refreshRegistration. That path
 * fetches a token and passes it to register, which asks PushRegistrationCache whether the game id,
 * user id and token need sending. A session-invalid notification clears that cache so the next
 * register sends again. Subclasses supply support detection, token fetching, the type name and
 * teardown hooks, and onDestroy unregisters any broadcast receivers added through
 * registerReceiver.
 */
package com.garbelix.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.push.registration.PushRegistrationCache;
import com.garbelix.sdk.push.service.MobileDeviceService;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePushNotification implements GPCNotificationCenter.Observer,
		IGPCPushNotification {
	private static final String TAG = "BasePushNotification";
	public static final String PUSH_SERVICE_STATE_ACTION = "com.syvitia.sdk.push.PUSH_SERVICE_STATE_ACTION";
	public static final String PUSH_SERVICE_STATE_EXTRA_KEY = "com.syvitia.sdk.push.PUSH_SERVICE_STATE";
	protected Context context;
	/**
	 * Atomic so that when initialize is called concurrently, only one call wins compareAndSet and
	 * runs setup; uninitialize resets it.
	 */
	protected AtomicBoolean initialized = new AtomicBoolean(false);
	protected String registrationId;
	private String iggId;
	/**
	 * Stays empty until register reads the game id from the configuration.
	 */
	private String gameId = "";
	private PushRegistrationCache registrationCache;
	private GPCPushNotificationProfile profile;
	/**
	 * Receivers added by registerReceiver, kept until onDestroy unregisters them.
	 */
	private ArrayList<BroadcastReceiver> receivers;

	private MobileDeviceService deviceService;

	public BasePushNotification(Context context) {
		this.context = context;
		this.deviceService = MiscFactory.getMobileDeviceService(context);
		this.profile = new GPCPushNotificationProfile(context);
		this.registrationCache = new PushRegistrationCache(context);
		receivers = new ArrayList<>();
	}

	public static class GPC_PUSH_SERVICE_STATE {
		public static final int PUSH_SERVICE_INIT_FAIL = -1;
		public static final int PUSH_SERVICE_INIT_SUCCESS = 1;
	}

	@Override
	public void onNotification(GPCNotification notification) {
		// Clearing the cache makes shouldRegister accept the same game id, user id and token again
		// on the next register.
		if ("session_has_been_invalid".equals(notification.getName())) {
			LogUtils.d(TAG, "rec session invalid");
			registrationCache.clear();
		}
	}

	@Override
	public void initialize(String iggid) {
		// Assigned before the flag check, so a repeat call still replaces the user id that later
		// registers send.
		iggId = iggid;
		// If isSupported is false the flag still stays true, so later initialize calls do nothing
		// until uninitialize runs.
		if (initialized.compareAndSet(false, true)) {
			if (isSupported()) {
				ModulesManager.notificationCenter().addObserver(
						"session_has_been_invalid", this);
				refreshRegistration();
			}
		}
	}

	private void refreshRegistration() {
		// May be null or empty, for example while a provider registers asynchronously; then
		// nothing is registered here.
		registrationId = fetchToken();

		LogUtils.d(TAG, "registrationId :" + registrationId);
		LogUtils.d(TAG, "IGGID:" + iggId);
		LogUtils.d(TAG,
				"ADID:" + GPCIdsManager.sharedInstance().getADID());
		if (!TextUtils.isEmpty(registrationId)) {
			register(registrationId,
					GPCIdsManager.sharedInstance().getADID());
		}
	}

	private boolean canRegister(String gameId, String iggId,
			String registrationId) {
		// Both checks must pass: the instance is initialized and the cache reports that this
		// triple still needs registering.
		if (initialized.get()
				&& registrationCache.shouldRegister(gameId, iggId,
						registrationId)) {
			return true;
		}

		return false;
	}

	public void register(String registrationId, String adid) {

		this.registrationId = registrationId;
		// Read from the configuration on every call, so a changed game id is seen at the next
		// register.
		gameId = GPCConfigurationManager.sharedInstance().configuration()
				.getGameId();
		LogUtils.d(TAG, "registrationId:" + this.registrationId);
		LogUtils.d(TAG, "gameId:" + gameId);
		if (!canRegister(gameId, iggId, this.registrationId)) {
			LogUtils.i(TAG, "canRegister: false");
			return;
		}

		// Sends the provider type name together with the token, ad id, user id and game id.
		deviceService.registerDevice(getPushTypeName(),
				registrationId, adid, iggId, gameId);
	}

	@Override
	public void uninitialize() {
		// Only the first uninitialize after an initialize tears down. The flag drops after cleanup,
		// whose unregister needs it.
		if (initialized.get()) {
			ModulesManager.notificationCenter().removeObserver(
					"session_has_been_invalid", this);
			cleanup(true);
			initialized.set(false);
		}
	}

	private void cleanup(boolean unregister) {
		if (unregister) {
			// Uses the id stored in the profile, not the registrationId field, which may hold a
			// newer token.
			unRegister(getRegistrationId());
		}

		// Subclass teardown runs only when the provider is still supported; isSupported is
		// evaluated again here.
		if (isSupported()) {
			onUninitialized();
		}
	}

	@Override
	public void onDestroy() {

		unregisterReceivers();
	}

	private String getRegistrationId() {

		return profile.currentRegId();
	}

	public void unRegister(String regId) {
		// Calls made while not initialized are ignored, which is why uninitialize clears the flag
		// only after cleanup.
		if (!initialized.get()) {
			return;
		}

		if (!TextUtils.isEmpty(regId)) {
			deviceService.unregister(regId);
		}
	}

	private void unregisterReceivers() {
		for (BroadcastReceiver receiver : receivers) {
			// Null entries are skipped; any exception from unregisterReceiver is logged so the
			// remaining receivers are still removed.
			if (receiver != null) {
				try {
					context.unregisterReceiver(receiver);
				} catch (Exception e) {
					LogUtils.e(TAG, "", e);
				}
			}
		}
		// Emptied so a second onDestroy does not unregister the same receivers again.
		receivers.clear();
	}

	/**
	 * Receivers hear only PUSH_SERVICE_STATE_ACTION, and only from this app. They are kept so
	 * onDestroy can unregister them.
	 */
	public void registerReceiver(BroadcastReceiver receiver) {

		// From API 33 the not-exported flag is passed directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, new IntentFilter(PUSH_SERVICE_STATE_ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Before API 33, only senders holding the permission named after this package plus the
			// suffix can deliver to the receiver.
			context.registerReceiver(receiver, new IntentFilter(PUSH_SERVICE_STATE_ACTION), context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
		receivers.add(receiver);
	}

	protected abstract void onUninitialized();

	protected abstract void initializeFromSession();

	protected abstract String getPushTypeName();

	protected abstract String fetchToken();
}
