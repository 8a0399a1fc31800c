// Stand-in for Amazon Device Messaging's ADM client: registration ids are issued on an Amazon device and reported to the app's ADMMessageReceiver.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class ADM {
    static final String REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    private final Context context;
    private final SharedPreferences store;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
        this.store = this.context.getSharedPreferences("adm_standin", Context.MODE_PRIVATE);
    }

    public boolean isSupported() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public String getRegistrationId() {
        return store.getString("registration_id", null);
    }

    public void startRegister() {
        // The id is made here from a random UUID and kept in shared preferences, while Amazon's
        // ADM gets it from Amazon's messaging service.
        String id = "amzn1.adm-registration.v3." + UUID.randomUUID();
        store.edit().putString("registration_id", id).apply();
        send(new Intent(REGISTRATION).putExtra("registration_id", id));
    }

    public void startUnregister() {
        String id = getRegistrationId();
        store.edit().remove("registration_id").apply();
        send(new Intent(REGISTRATION).putExtra("unregistered", id));
    }

    private void send(Intent intent) {
        intent.setPackage(context.getPackageName()).addCategory(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
