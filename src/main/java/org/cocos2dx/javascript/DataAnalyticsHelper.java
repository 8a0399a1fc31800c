/*
 * Reports game analytics events to AppsFlyer, Firebase Analytics and the Facebook app-events
 * logger. Static methods share one activity reference and lazily held SDK handles. init must run
 * first: it stores the activity, starts AppsFlyer with a conversion listener and a JSON customer
 * id, and creates the Firebase and Facebook handles. The tracking methods that check sHasInit
 * return quietly before init has run, while report, reportFirebase, reportOnlyFirebase and the ad
 * reporters use the stored activity and logger directly. One-time and once-a-day events are
 * deduplicated through flags and date strings kept in the LocalStorage file named by
 * AD_EVENT_FILE.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataAnalyticsHelper {

    private final static String TAG = "JS-DataAnalyticsHelper";

    // 本地存放上报信息
    private static final String KEY_SIGN_UP = "signUpFlag";
    /**
     * Holds the date key of the last day IGG_LAUNCH was reported, which trackAppLauch compares
     * with today's key.
     */
    private static final String KEY_APPT_LAUNCH = "apptLaunch";
    /**
     * Wall-clock milliseconds of the first recorded launch; zero or below means not yet recorded,
     * and retention windows are measured from the local midnight of that day.
     */
    private static final String KEY_FIRST_LAUCH_APP_TIME = "firstLauchAppTime";
    /**
     * Prefix for the per-day flags: the day number is appended, so day 3 uses dayRetention3.
     */
    private static final String KEY_DAY_RETENTION = "dayRetention"; // e.g dayRetention1 : 第一日留存
    private static final String KEY_DAY2_RETENTION = "day2Retention";
    /**
     * Set by recordRequiredAndroidVersion, and only when a Firebase handle exists.
     */
    private static final String KEY_REQUIRED_ANDROID_VERSION = "requiredAndroidVersionFlag"; // 只上报一次


    /**
     * Set near the end of init; the synchronized tracking methods check it before touching any
     * SDK.
     */
    private static boolean sHasInit = false;

    /**
     * Every method uses this as the context for the SDKs and LocalStorage; being static, it keeps
     * the activity passed to init.
     */
    private static AppActivity appActivity;

    /**
     * Name of the LocalStorage file that holds every deduplication flag and date written here.
     */
    public static final String AD_EVENT_FILE = "ad_event_file";

    private static final long HOUR_24 = 24 * 60 * 60 * 1000;

    /**
     * Returns the cached Firebase handle, creating it from appActivity on first use. It returns
     * null and logs an error when no activity has been stored, so callers null-check the result.
     */
    private static synchronized FirebaseAnalytics getFirebaseAnalytics() {

        if (sFirebaseAnalytics == null) {
            if (appActivity != null) {
                sFirebaseAnalytics = FirebaseAnalytics.getInstance(appActivity);
            } else {
                Log.e(TAG, "DataAnalyticsHelper hadn't init!!");
            }
        }
        return sFirebaseAnalytics;
    }

    /**
     * Runs once per process: later calls log and return without replacing the activity or ids. It
     * shares the class lock with the other synchronized methods, so none of them runs while init
     * is part way through.
     */
    public static synchronized void init(AppActivity mainActivity, String iggid) {
        if (sHasInit) {
            Log.d(TAG, "DataAnalyticsHelper had init.");
            return;
        }

        Log.d(TAG, "数据统计模块初始化:" + iggid);

        appActivity = mainActivity;

        // The conversion and attribution callbacks only log what AppsFlyer returns; nothing is
        // stored or forwarded.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            /**
             * 获取转化数据成功时调用
             */
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                CollectionPrinter.print(TAG, conversionData);
            }

            /**
             * 获取转化数据失败时调用
             */
            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtils.d(TAG, "onConversionDataFail:" + errorMessage);
            }

            /**
             * 应用打开归因回调
             */
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                CollectionPrinter.print(TAG, attributionData);
            }

            /**
             * 获取归因数据失败时调用
             */
            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtils.d(TAG, "onAttributionFailure:" + errorMessage);
            }
        };
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, appActivity);
        // The customer user id is a JSON object rather than the raw id, so iggid 123 becomes
        // {"g_id":"123"}. A JSONException only skips setting the id, and AppsFlyer still starts.
        try {
            //create json
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("g_id", iggid);
            String customId = jsonObject.toString();
            AppsFlyerLib.getInstance().setCustomerUserId(customId);
        } catch (JSONException e) {
            Log.e(TAG, "init AppsFlyerLib error!", e);
        }
        // Starts AppsFlyer once the listener and customer id are in place.
        AppsFlyerLib.getInstance().start(appActivity);

        sFirebaseAnalytics = FirebaseAnalytics.getInstance(appActivity);
        sHasInit = true;

        // The Facebook logger is created only here, so every method that uses fb_logger needs init
        // to have run first.
        fb_logger = AppEventsLogger.newLogger(mainActivity);
    }

    private static FirebaseAnalytics sFirebaseAnalytics;
    private static AppEventsLogger fb_logger;

    /**
     * Reports registration at most once per install. The flag is written before the SDK calls, so
     * once this point is reached the event is never sent again. AppsFlyer receives appInstanceId
     * as userid, while Firebase and Facebook receive methodType.
     */
    public static synchronized void trackSignUp(String methodType, String appInstanceId) {
        if (!sHasInit) {
            Log.d(TAG, "DataAnalyticsHelper hadn't init.");
            return;
        }

        LocalStorage localStorage = new LocalStorage(appActivity, AD_EVENT_FILE);
        final boolean hasAFSignUp = localStorage.readBoolean(KEY_SIGN_UP);
        if (hasAFSignUp) {
            return;
        }

        localStorage.writeBoolean(KEY_SIGN_UP, true);

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("userid", appInstanceId);
        AppsFlyerLib.getInstance().logEvent(appActivity, "SIGN_UP", eventValue);
        Log.d(TAG, "注册AF");


        // Firebase is skipped when the handle is null, but AppsFlyer above and Facebook below are
        // sent regardless.
        FirebaseAnalytics firebaseAnalytics = getFirebaseAnalytics();
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.METHOD, methodType);
            firebaseAnalytics.logEvent("SIGN_UP", bundle);
            Log.d(TAG, "注册firebaseAnalytics");
        }
        // Facebook
        Bundle params = new Bundle();
        params.putString("fb_registration_method", methodType);
        fb_logger.logEvent("fb_mobile_complete_registration", params);
    }

    /**
     * Sends IGG_LAUNCH at most once per calendar day, using the date key stored under
     * KEY_APPT_LAUNCH.
     */
    public static synchronized void trackAppLauch(String appInstanceId) {
        Log.d(TAG, "日启动");
        if (!sHasInit) {
            Log.d(TAG, "DataAnalyticsHelper hadn't init.");
            return;
        }
        LocalStorage localStorage = new LocalStorage(appActivity, AD_EVENT_FILE);
        String lauch_repeat = localStorage.readString(KEY_APPT_LAUNCH);
        Calendar cal = Calendar.getInstance();
        // Builds a per-day key from year, zero-based month and day of month; the fifth of March
        // yields m-2d-5 after the year part, and every later call that day builds the same key.
        String strLauch_date = "y-" + cal.get(Calendar.YEAR) + "m-" + cal.get(Calendar.MONTH) + "d-" + cal.get(Calendar.DATE);
        // Equal keys mean today was already reported. Otherwise the new key is saved before
        // anything is sent, so a second call the same day stops here.
        if (lauch_repeat.equals(strLauch_date)) {
            Log.d(TAG, "仍然在一天内或者之前未启动过");
            return;
        }
        localStorage.writeString(KEY_APPT_LAUNCH, strLauch_date);

        FirebaseAnalytics firebaseAnalytics = getFirebaseAnalytics();
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            firebaseAnalytics.logEvent("IGG_LAUNCH", bundle);
            Log.d(TAG, "登录统计firebaseAnalytics:" + appInstanceId);
        }

        // The AppsFlyer event waits for Firebase's app instance id, so it is sent asynchronously
        // and only when a Firebase handle exists. Its userid comes from GameConfig.iggId, while
        // the appInstanceId argument appears only in the log above.
        if (firebaseAnalytics != null) {
            firebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    String appInsanceId = null;
                    // On failure the event is still sent, just without the ga4f_aiid field.
                    if (task.isSuccessful()) {
                        appInsanceId = task.getResult();
                    } else {
                        Log.e(TAG, "get appInstanceId failed.", task.getException());
                    }
                    Map<String, Object> eventValue = new HashMap<>();
                    eventValue.put("userid", GameConfig.iggId);
                    if (appInsanceId != null) {
                        eventValue.put("ga4f_aiid", appInsanceId);
                    }
                    AppsFlyerLib.getInstance().logEvent(appActivity, "IGG_LAUNCH", eventValue);
                    Log.d(TAG, "登录统计AppsFlyerLib:" + GameConfig.iggId);
                }
            });
        }
    }

    /**
     * Reports DAY<n>_RETENTION once, and only if called while now falls in the n-th 24-hour window
     * counted from local midnight of the first launch day. A call outside the window sends nothing
     * and leaves the flag unset, so a later call can still match.
     */
    public static synchronized void trackDayRetention(String appInstanceId, int day) {
        if (!sHasInit) {
            Log.d(TAG, "DataAnalyticsHelper hadn't init.");
            return;
        }

        // Window bounds are in milliseconds: day 1 spans 0 to 86,400,000 and day 2 spans
        // 86,400,000 to 172,800,000. After a first launch at 23:00, a call at 10:00 the next day
        // gives 34 h = 122,400,000 ms, which matches day 2. The 24L keeps the product in long
        // arithmetic.
        long start = (day - 1) * 24L * 60 * 60 * 1000;
        long end = (day) * 24L * 60 * 60 * 1000;
        String eventKey = KEY_DAY_RETENTION + day;
        LocalStorage localStorage = new LocalStorage(appActivity, AD_EVENT_FILE);
        final boolean hasReportedDay = localStorage.readBoolean(eventKey);
        if (hasReportedDay) {
            return;
        }

        final long firstLauchAppTime = localStorage.readLong(KEY_FIRST_LAUCH_APP_TIME);
        // Without a stored first launch, this call only records now as the first launch and
        // reports nothing.
        if (firstLauchAppTime <= 0) {
            Log.i("", "first lauch app time not found!");
            recordFirstLauchApp();
        } else {
            Calendar todayCal = Calendar.getInstance();
            todayCal.setTime(new Date(firstLauchAppTime));
            // Truncating to midnight makes the windows follow calendar days rather than the exact
            // first-launch time.
            todayCal.set(Calendar.HOUR_OF_DAY, 0);
            todayCal.set(Calendar.MINUTE, 0);
            todayCal.set(Calendar.SECOND, 0);
            todayCal.set(Calendar.MILLISECOND, 0);
            long firstLauchAppTimeDay = todayCal.getTime().getTime();

            long now = new Date().getTime();
            long diff_in_mil_sec_seconds = now - firstLauchAppTimeDay;
            if (diff_in_mil_sec_seconds >= start && diff_in_mil_sec_seconds < end) {
                //bit reported day
                localStorage.writeBoolean(eventKey, true);

                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("userid", appInstanceId);
                AppsFlyerLib.getInstance().logEvent(appActivity, "DAY" + day + "_RETENTION", eventValue);

                FirebaseAnalytics firebaseAnalytics = getFirebaseAnalytics();
                if (firebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    firebaseAnalytics.logEvent("DAY" + day + "_RETENTION", bundle);
                }
            }
        }
    }


    /**
     * Sends ANDROID_<version>_AND_ABOVE, so version 8 gives ANDROID_8_AND_ABOVE. The once-only
     * flag is written only inside the Firebase branch, while the AppsFlyer event below is sent on
     * every call that passes the flag check.
     */
    public static synchronized void recordRequiredAndroidVersion(String version, String appInstanceId) {
        Log.d(TAG, "锁定应用版本事件上报事件3");
        if (!sHasInit) {
            Log.e(TAG, "DataAnalyticsHelper hadn't init.");
            return;
        }
        Log.d(TAG, "锁定应用版本事件上报事件4");

        LocalStorage localStorage = new LocalStorage(appActivity, AD_EVENT_FILE);
        final boolean hasReportAndroidVersion = localStorage.readBoolean(KEY_REQUIRED_ANDROID_VERSION);
        if (hasReportAndroidVersion) {
            return;
        }
        Log.d(TAG, "锁定应用版本事件上报事件5");
        FirebaseAnalytics firebaseAnalytics = getFirebaseAnalytics();
        if (firebaseAnalytics != null) {
            Log.d(TAG, "锁定应用版本事件上报事件6");
            localStorage.writeBoolean(KEY_REQUIRED_ANDROID_VERSION, true);

            Bundle bundle = new Bundle();
            String eventName = String.format("ANDROID_%s_AND_ABOVE", version);

            firebaseAnalytics.logEvent(eventName, bundle);
        }
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("userid", appInstanceId);
        String eventName = String.format("ANDROID_%s_AND_ABOVE", version);
        AppsFlyerLib.getInstance().logEvent(appActivity, eventName, eventValue);
    }


    /**
     * Stores the current time as the first launch only if none is stored yet, so repeated calls
     * keep the earliest value. trackDayRetention calls this while already holding the class lock,
     * which works because Java monitors are reentrant.
     */
    public static synchronized void recordFirstLauchApp() {
        if (!sHasInit) {
            Log.d(TAG, "DataAnalyticsHelper hadn't init.");
            return;
        }

        LocalStorage localStorage = new LocalStorage(appActivity, AD_EVENT_FILE);
        final long firstLauchAppTime = localStorage.readLong(KEY_FIRST_LAUCH_APP_TIME);
        if (firstLauchAppTime <= 0) {
            localStorage.writeLong(KEY_FIRST_LAUCH_APP_TIME, new Date().getTime());
        }
    }

    /**
     * Passes an arbitrary event straight to Firebase once init has run; before that, events are
     * dropped silently.
     */
    public static synchronized void logFirebaseEvent(String eventName, Bundle bundle) {
        if (!sHasInit) {
            Log.d(TAG, "DataAnalyticsHelper hadn't init.");
            return;
        }

        FirebaseAnalytics firebaseAnalytics = getFirebaseAnalytics();
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    /**
     * Sends key to both AppsFlyer and Firebase with GameConfig.iggId attached. It neither checks
     * init nor uses the cached handle, so it expects appActivity to be set already.
     */
    public static void report(String key) {
        Log.d(TAG, "一般事件数据上报:"+key);
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("userid", GameConfig.iggId);
        AppsFlyerLib.getInstance().logEvent(appActivity, key, eventValue);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(appActivity);
        Bundle bundle = new Bundle();
        bundle.putString("value", GameConfig.iggId);
        mFirebaseAnalytics.logEvent(key, bundle);
    }

    /**
     * Parses valueJson with Gson into ReportFirebaseParam, then picks the event by key; any other
     * key only produces the debug logs. Firebase gets every listed event, and Facebook gets only
     * tutorial_complete, spend_virtual_currency, level_up and unlock_achievement.
     */
    public static void reportFirebase(String key,String valueJson) {
        ReportFirebaseParam param = GsonUtil.gson.fromJson(valueJson, ReportFirebaseParam.class);
        Log.d(TAG, "reportFirebase.group_id = " + param.group_id);
        Log.d(TAG, "reportFirebase.item_name = " + param.item_name);
        Log.d(TAG, "reportFirebase.virtual_currency_name = " + param.virtual_currency_name);
        Log.d(TAG, "reportFirebase.virtual_currency_id = " + param.virtual_currency_id);
        Log.d(TAG, "reportFirebase.currency = " + param.currency);
        Log.d(TAG, "reportFirebase.value = " + param.value);
        Log.d(TAG, "reportFirebase.character = " + param.character);
        Log.d(TAG, "reportFirebase.level = " + param.level);
        Log.d(TAG, "reportFirebase.achievement_id = " + param.achievement_id);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(appActivity);
        Bundle bundle_firebase = new Bundle();
        Bundle bundle_fb = new Bundle();

        if (key.equals("tutorial_begin")){
            Log.d(TAG, "go_into_tutorial_begin");
            mFirebaseAnalytics.logEvent("tutorial_begin",bundle_firebase);
        }else if (key.equals("tutorial_complete")){
            Log.d(TAG, "go_into_tutorial_complete");
            mFirebaseAnalytics.logEvent("tutorial_complete",bundle_firebase);
            bundle_fb.putString("fb_content", "newGuide");
            bundle_fb.putString("fb_content_id", "1");
            bundle_fb.putString("fb_success", "1");
            fb_logger.logEvent("fb_mobile_tutorial_completion", bundle_fb);
        }else if (key.equals("join_group")){
            Log.d(TAG, "go_into_join_group");
            bundle_firebase.putString("group_id", param.group_id);
            mFirebaseAnalytics.logEvent("join_group",bundle_firebase);
        }else if (key.equals("spend_virtual_currency")){
            Log.d(TAG, "go_into_spend_virtual_currency");
            // param.value is converted once and used both as the Firebase value and as the
            // Facebook valueToSum.
            double double_value = Double.valueOf(param.value);
            bundle_firebase.putString("item_name", param.item_name);
            bundle_firebase.putString("virtual_currency_name", param.virtual_currency_name);
            bundle_firebase.putString("currency", param.currency);
            bundle_firebase.putDouble("value", double_value);
            mFirebaseAnalytics.logEvent("spend_virtual_currency",bundle_firebase);

            bundle_fb.putString("fb_content", param.virtual_currency_name);
            bundle_fb.putString("fb_content_id", param.virtual_currency_id);
            bundle_fb.putString("fb_content_type", param.virtual_currency_name);
            fb_logger.logEvent("fb_mobile_spent_credits", double_value, bundle_fb);
        }else if (key.equals("earn_virtual_currency")){
            Log.d(TAG, "go_into_earn_virtual_currency");
            double double_value = Double.valueOf(param.value);
            bundle_firebase.putString("virtual_currency_name", param.virtual_currency_name);
            bundle_firebase.putString("currency", param.currency);
            bundle_firebase.putDouble("value", double_value);
            mFirebaseAnalytics.logEvent("earn_virtual_currency",bundle_firebase);

        }else if (key.equals("level_up")){
            Log.d(TAG, "go_into_level_up");
            bundle_firebase.putString("character", param.character);
            bundle_firebase.putString("level", param.level);
            mFirebaseAnalytics.logEvent("level_up",bundle_firebase);

            bundle_fb.putString("fb_level", param.level);
            fb_logger.logEvent("fb_mobile_level_achieved", bundle_fb);

        }else if (key.equals("unlock_achievement")){
            Log.d(TAG, "go_into_unlock_achievement");
            bundle_firebase.putString("achievement_id", param.achievement_id);
            mFirebaseAnalytics.logEvent("unlock_achievement",bundle_firebase);

            bundle_fb.putString("fb_description", param.achievement_id);
            fb_logger.logEvent("fb_mobile_achievement_unlocked", bundle_fb);
        }

    }

    /**
     * Uses fb_logger directly, so it needs init to have run; both ad reporters tag the event as
     * rewarded_video.
     */
    public static void reportAdClick() {
        Bundle bundle = new Bundle();
        bundle.putString("ad_type","rewarded_video");
        fb_logger.logEvent("AdClick", bundle);
    }

    public static void reportAdImpression() {
        Log.d(TAG, "上报成功播放广告事件");
        Bundle bundle = new Bundle();
        bundle.putString("ad_type", "rewarded_video");
        fb_logger.logEvent("AdImpression", bundle);
    }

    /**
     * Sends key to Firebase only. The bundle holds fields decoded from valueJson into
     * AdsReportParam, plus the activity's advertisingId as deviceid.
     */
    public static void reportOnlyFirebase(String key,String valueJson) {
        Log.d(TAG, "变现数据上报行为..." + key + " " + valueJson);
        Log.d(TAG, "设备id..." + appActivity.advertisingId);
        AdsReportParam param = GsonUtil.gson.fromJson(valueJson, AdsReportParam.class);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appActivity);
        Bundle bundle = new Bundle();
        bundle.putString("placement", param.placement);
        bundle.putString("iggid", param.iggid);
        bundle.putString("time", param.time);
        bundle.putString("timestamp", param.timestamp);
        bundle.putString("deviceid", appActivity.advertisingId);
        firebaseAnalytics.logEvent(key, bundle);
    }

}
