/*
 * Push provider backed by Amazon Device Messaging. Support requires the ADM class on the classpath
 * and a device that reports ADM as supported. When no token exists yet, fetchToken starts
 * registration and returns the empty id, so the base class registers nothing now. The token is
 * then delivered to the ADM handler service's onRegistered.
 */
package com.garbelix.sdk.push;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.messaging.ADM;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

public class GPCADMPushNotification extends BasePushNotification {
	private static final String TAG = "ADMPush";
	private ADM admClient;

	public GPCADMPushNotification(Context context) {
		super(context);
		ModulesManager.notificationCenter().addObserver("adm_token_refresh",
				this);
	}

	@Override
	public boolean isSupported() {
		boolean isSupported = false;
		boolean admLibraryFound = false;
		try {
			// Reflection probe, so devices without the ADM library report unsupported instead of
			// failing.
			Class.forName("com.amazon.device.messaging.ADM");
			admLibraryFound = true;
		} catch (ClassNotFoundException e) {
			LogUtils.e(TAG, "", e);
		}
		if (admLibraryFound) {
			// admClient is created only here; fetchToken and onUninitialized dereference it, and
			// the base class calls isSupported before both.
			admClient = new ADM(context);
			isSupported = admClient.isSupported();
		}
		return isSupported;
	}

	@Override
	protected String fetchToken() {
		String registrationId = admClient.getRegistrationId();
		if (TextUtils.isEmpty(registrationId)) {
			// Registration runs asynchronously; the empty id is still returned, so the base class
			// skips registering for now.
			admClient.startRegister();
		}
		return registrationId;
	}

	@Override
	protected String getPushTypeName() {
		return GPCPushType.ADM.toString();
	}

	@Override
	public void onUninitialized() {
		// Unregisters from ADM only if a registration id exists.
		if (admClient.getRegistrationId() != null) {
			admClient.startUnregister();
		}

		ModulesManager.notificationCenter().removeObserver("adm_token_refresh",
				this);
	}

	@Override
	protected void initializeFromSession() {
		// Initializes with the user id of the current session.
		String userId = GPCSessionManager.sharedInstance().currentSession()
				.getIGGId();
		initialize(userId);
	}
}
