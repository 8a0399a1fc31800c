/*
 * Bootstraps the SDK from the host Application and keeps process-level state for it.
 * onApplicationCreate stores the Application first, because readFlag, registerBroadcastReceiver
 * and the OperationsSDK constructor all read sApplication. It then tracks how many activities are
 * started, switches on debug logging from a system property, listens for a sync broadcast, and
 * creates the SDK singleton. The broadcast's JSON payload is checked against a version, turned
 * into a GPCSyncConfigration, and handed to RunningTimeConfiguration.
 */
package com.garbelix.operations;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garbelix.operations.base.RunningTimeConfiguration;
import com.garbelix.operations.helper.GPCSyncConfigration;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.operations.utils.SDKBackgroundUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class OperationsSDKApplication {
    public static final String TAG                       = "OPSSDKApplication";
    public static final  String LOGCAT_PROPERTY           = "log.tag.opssdk.logcat";
    /**
     * Count of started minus stopped activities, pushed to SDKBackgroundUtil on every change. For
     * example, if A starts (1), B starts (2) and then A stops, the count is 1.
     */
    public static        int    appCount                  =0;
    /**
     * Set once in onApplicationCreate; everything else in this class assumes it is non-null.
     */
    public static     Application sApplication         = null;
    public static void onApplicationCreate(Application application){
        sApplication = application;
        LogUtils.d(TAG,"onApplicationCreate");
        // The callbacks are registered only on Lollipop and above; on older devices appCount stays
        // 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {
                    appCount++;
                    SDKBackgroundUtil.setCount(appCount);
                    LogUtils.d(TAG, "onActivityStarted:"+appCount + ",activity:"+activity.getLocalClassName());
                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {
                    LogUtils.d(TAG, "onActivityPaused:"+appCount + ",activity:"+activity.getLocalClassName());
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    appCount--;
                    SDKBackgroundUtil.setCount(appCount);
                    LogUtils.d(TAG, "onActivityStopped:"+appCount + ",activity:"+activity.getLocalClassName());
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }

        // Must come after sApplication is set, because it compares the property with this app's
        // package name.
        readFlag();

        registerBroadcastReceiver();

        // Builds the SDK, and with it all modules, during application creation.
        OperationsSDK.sharedInstance();
    }

    public static String getAppPackageName(Context context) {
        String packageName = "";
        try {
            // Returns an empty string if the lookup throws. readFlag never treats an empty name as
            // a match, because it first requires a non-empty property value.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;

        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return packageName;
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try
        {
            // Runs the getprop shell command and keeps only its first output line. The result is
            // null on an IOException or when the command prints nothing.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        }
        catch (IOException ex)
        {
            return null;
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }
    public static void readFlag(){
        try {
            // Debug logging is switched on only when the property's value equals this app's
            // package name exactly; any other value leaves logging unchanged.
            String value = getSystemProperty(LOGCAT_PROPERTY);
            if(!TextUtils.isEmpty(value)){
                String packageName = getAppPackageName(sApplication);
                if(value != null && value.equals(packageName)){
                    LogUtils.setDebugModel(true);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Each call registers a new receiver instance, so calling this twice delivers each broadcast
     * twice. On API 33 and above, the receiver is registered as not exported; below, only senders
     * holding this app's signature permission reach it.
     */
    public static void registerBroadcastReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            sApplication.registerReceiver(new GPCSDK_SYNCHRONIZE(), intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            sApplication.registerReceiver(new GPCSDK_SYNCHRONIZE(), intentFilter, sApplication.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    public static class GPCSDK_SYNCHRONIZE extends BroadcastReceiver{

        public static final String CURRENT_VERSION = "1";

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i(TAG, "rec GPCSDK_SYNCHRONIZE");
            // The extra is expected to hold a JSON object string. Any parse failure is caught
            // below, and then sync is not called.
            String data = intent.getStringExtra("data");
            LogUtils.d(TAG, "GPCSDK_SYNCHRONIZE:"+data);

            try {
                JSONObject json = new JSONObject(data);

                // A payload without "v" is treated as version "1" and accepted; any other explicit
                // version is logged and dropped.
                String version = CURRENT_VERSION;
                if(!json.isNull("v")) {
                    version = json.getString("v");
                }

                if(!CURRENT_VERSION.equals(version)){
                    LogUtils.i(TAG, "rec version:"+version);
                    return;
                }

                // Each missing or null field falls back to 0 or an empty string. For example,
                // {"v":"1","serverTimestamp":1000} leads to sync(1000, 0, "").
                long serverTimestamp = 0;
                long underDeviceStandbyTime = 0;
                String metaConfig = "";
                if(!json.isNull("serverTimestamp")){
                    serverTimestamp = json.getLong("serverTimestamp");
                }
                if(!json.isNull("underDeviceStandbyTime")){
                    underDeviceStandbyTime = json.getLong("underDeviceStandbyTime");
                }
                if(!json.isNull("metaConfig")){
                    metaConfig = json.getString("metaConfig");
                }
                sync(serverTimestamp, underDeviceStandbyTime, metaConfig);
            } catch (Exception e) {
                LogUtils.e(TAG,"",e);
            }
        }
    }

    /**
     * Packs the three values into a new configuration object and hands it over.
     * RunningTimeConfiguration stores it and posts it only if the module manager is already
     * initialized.
     */
    public static void sync(long serverTimestamp, long underDeviceStandbyTime, String metaConfig){
        LogUtils.i(TAG, "sync");
        GPCSyncConfigration configration = new GPCSyncConfigration();
        configration.setServerTimestamp(serverTimestamp);
        configration.setUnderDeviceStandbyTime(underDeviceStandbyTime);
        configration.setMetaConfig(metaConfig);
        RunningTimeConfiguration.getInstance().syncConfigration(configration);
    }
}
