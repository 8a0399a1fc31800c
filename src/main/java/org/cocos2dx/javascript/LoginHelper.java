/*
 * Connects a game SDK's start-up and login to the Cocos JavaScript layer, reporting every result
 * through window.* callbacks posted with runOnGLThread. setupIGGSDK installs a configuration
 * provider with a GameDelegate and starts initialization. InitFinish stores the server time,
 * maintenance window and encoded config in static fields, then calls window.onIggSetupSuccess.
 * startLoginRequest registers a session-expiry delegate and runs quick login; a valid session
 * fills GameConfig, notifies JS, then starts the payment, agreement, account and analytics
 * helpers. refreshAppConfig later reloads the same config name and overwrites those statics before
 * calling the refresh callbacks.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.GPCGameDelegate;
import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.Kungfu;
import com.garbelix.sdk.account.GPCLoginDelegate;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.bean.GPCCharacter;
import com.garbelix.sdk.bean.GPCEasternStandardTime;
import com.garbelix.sdk.bean.GPCPrimaryAppConfig;
import com.garbelix.sdk.bean.GPCPrimaryAppConfigBackup;
import com.garbelix.sdk.bean.GPCServerInfo;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.kit.listener.GPCQuickLoginListener;
import com.garbelix.sdk.service.GPCAppConfigService;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.URLEncoder;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class LoginHelper {

    private static final String TAG                                 = "JS-LoginHelper";
    private static final String TAG_APPCONFIG                       = "IGG-APPConfig";
    public static final  String OTHER_DEVICE_LOGIN_EXPIRATION_PROMPT = "1";


    /**
     * Static but assigned by the constructor, so each new LoginHelper replaces it for every
     * caller; the static refreshAppConfig and getSsoTokenForWeb paths depend on a constructor
     * having run first.
     */
    private static AppActivity appActivity;
    private Application        application;

    /**
     * Stays "" until the web-token listener in OnLoggedIn runs, and then holds whatever token that
     * listener receives.
     */
    public static String ssoTokenForWeb = "";

    public LoginHelper(AppActivity appActivity) {
        this.appActivity = appActivity;
        this.application = appActivity.getApplication();
    }

    public void setupIGGSDK() {
        Log.i(TAG, "setupIGGSDK");
        setupForIGGPlatform(application);
    }

    /**
     * Resets SDK state for the game ID, installs the provider, then starts initialization under
     * the config name "server_config", the same name refreshAppconfig loads later; results arrive
     * in InitFinish.
     */
    private void setupForIGGPlatform(Application application) {
        GPCGameDelegate gameDelegate = new GameDelegate();
        Log.i(TAG, "gameID:" + GameConfig.gameID);
        GPCConfigurationProvider configurationProvider = new GPCConfigurationProvider(
                application, appActivity,
                GameConfig.gameID, GameConfig.gameSdkKey, "YOUR_GAME_SERVER_PUBLIC_KEY", gameDelegate
        );
        configurationProvider.setFamily(GPCSDKConstant.GPCFamily.GLOBAL);
        configurationProvider.setChinaMainland(false);
        GPCSDK.reset(GameConfig.gameID);
        GPCSDK.kungfu().setConfigurationProvider(configurationProvider);
        // 初始化 IGG SDK
        GPCSDK.kungfu().initialize("server_config", new InitFinish());
    }

    public void startLoginRequest() {
        Log.d(TAG, "startLoginRequest");
        // 游戏集成
        GPCSDK.kungfu().setLoginDelegate(new GPCLoginDelegate() {
            // Sets the activity flag before posting to the GL thread, so Java code can see the
            // expiry before JS is told; the login type's string form goes into a single-quoted JS
            // argument.
            @Override
            public void onSessionExpired(final GPCSession session) {
                // session 已失效，通知游戏
                Log.e(TAG, "session 过期");
                appActivity.isSessionExpired = true;
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(String.format("window.onSessionExpired('%s');", session.getLoginType()));
                    }
                });
            }
        });

        GPCQuickLoginListener quickLoginListener = new GPCQuickLoginListener() {
            // 登陆成功事件处理
            @Override
            public void OnLoggedIn(GPCSession session) {
                // An invalid session sends only window.onLoginFailed(); GameConfig and the helpers
                // are left untouched.
                if (session.isValid()) {
                    // Nothing below waits for this listener, so ssoTokenForWeb may still be empty
                    // when window.onLoginSuccess runs.
                    session.requestSSOTokenForWeb("", new GPCSession.GPCRequestSSOTokenForWebListener() {
                        @Override
                        public void onComplete(GPCException e, String ssoToken) {
                            // web方面的ssoToken
                            ssoTokenForWeb = ssoToken;
                            Log.d(TAG, "获取到了ssoTokenForWeb");
                        }
                    });
                    GameConfig.accessKey = session.getAccesskey(); // IGG平台用户的登录凭证
                    GameConfig.iggId = session.getIGGId(); // IGG平台用户的唯一标识
                    GameConfig.loginType = session.getLoginType().name();
                    GameConfig.hasBind = session.isHasBind();
                    Log.i(TAG, "登录陈工");
                    Log.i(TAG, "打印登录信息:" + session.getLoginType().name());

                    appActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // The JSON is built by hand: the three strings are quoted and hasBind
                            // is left bare as a boolean literal, e.g. iggId "123" with hasBind
                            // false gives ...,"iggId":"123",...,"hasBind":false}. The Runnable
                            // reads GameConfig when it runs on the GL thread, not when it is
                            // posted.
                            Cocos2dxJavascriptJavaBridge.evalString(String.format("window.onLoginSuccess('%s');",
                                    String.format("{\"accessKey\":\"%s\",\"iggId\":\"%s\",\"loginType\":\"%s\",\"hasBind\":%s}",
                                            GameConfig.accessKey,
                                            GameConfig.iggId,
                                            GameConfig.loginType,
                                            GameConfig.hasBind)));
                        }
                    });
                    // Order after a valid login: payment helper, agreement data, a new
                    // AccountHelper loading the user, then successLogin, which ends by calling
                    // startup.
                    initGooglePlayPay();
                    // 查询新协议数据
                    appActivity.agreementHelper.init();
                    Log.i(TAG, "获取用户数据");
                    // A fresh AccountHelper is created on every successful login and replaces the
                    // previous one.
                    appActivity.accountHelper = new AccountHelper(appActivity);
                    appActivity.accountHelper.loadUser();
                    successLogin();
                } else {
                    Log.i(TAG, "OnLoggedIn登录失败处理");
                    appActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // evalString can only be called in cocos main thread.
                            Cocos2dxJavascriptJavaBridge.evalString("window.onLoginFailed();");
                        }
                    });
                }

            }

            // 登陆失败事件处理
            @Override
            public void OnError(GPCException ex) {
                // JS hears about the error only when isOccurred() is true; otherwise the callback
                // does nothing.
                if (ex.isOccurred()) {
                    Log.e(TAG, "error code :" + ex.getCode());
                    appActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // evalString can only be called in cocos main thread.
                            Cocos2dxJavascriptJavaBridge.evalString("window.onLoginError();");
                        }
                    });
                }
            }
        };
        // An exception thrown by quickLogin itself is only logged; no JS callback is made for it.
        try {
            // 登录调用
            GPCSDK.kungfu().quickLogin(quickLoginListener);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Each event reads the IGG ID again from the current session, so that session must still be
     * set when this runs after OnLoggedIn.
     */
    private void successLogin() {
        Log.d(TAG, "successLogin");
        reportSignUpEventIfNeed();
        //appLaunch事件  （登录成功调用）
        DataAnalyticsHelper.trackAppLauch(GPCSessionManager.sharedInstance().currentSession().getIGGId());
        //dayRetention事件 (2,3,7)
        DataAnalyticsHelper.trackDayRetention(GPCSessionManager.sharedInstance().currentSession().getIGGId(), 2);
        DataAnalyticsHelper.trackDayRetention(GPCSessionManager.sharedInstance().currentSession().getIGGId(), 3);
        DataAnalyticsHelper.trackDayRetention(GPCSessionManager.sharedInstance().currentSession().getIGGId(), 7);
        //锁定应用版本事件
        Log.d(TAG, "锁定应用版本事件上报事件1,VERSION = " + Build.VERSION.SDK_INT);
        // VERSION_CODES.M is API level 23, the level that goes with the "6" recorded below; older
        // devices skip this record.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "锁定应用版本事件上报事件2");
            DataAnalyticsHelper.recordRequiredAndroidVersion("6", GPCSessionManager.sharedInstance().currentSession().getIGGId());
        }

        GPCSDK.kungfu().startup();
    }

    private void initGooglePlayPay() {
        appActivity.googlePlayPayHelper = GooglePlayPayHelper.sharedInstance();
        appActivity.googlePlayPayHelper.init(appActivity);
    }

    /**
     * Uses a boolean kept in the "ad_event_file" storage as a once-only guard: the sign-up event
     * is sent only while the flag reads false, and the flag is written true right after. Later
     * logins against the same storage skip it.
     */
    private void reportSignUpEventIfNeed() {
        Log.d(TAG, "reportSignUpEventIfNeed");
        LocalStorage storage = new LocalStorage(application, "ad_event_file");
        Boolean signUpFlag = storage.readBoolean("signUpFlag");
        if (!signUpFlag) {
            DataAnalyticsHelper.trackSignUp(GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSessionManager.sharedInstance().currentSession().getLoginType()), GPCSessionManager.sharedInstance().currentSession().getIGGId());
            storage.writeBoolean("signUpFlag", true);
        }
    }

    ///////////////////  SDK setup 回调 begin
    public class InitFinish implements Kungfu.GPCSDKInitFinishedListener {
        /**
         * Shared by onInitialized and onFailback. It writes nowTimeStamp, startTimeStamp,
         * endTimeStamp and appConfigStr, which the posted Runnable reads only when it runs. If a
         * refresh changes them in between, JS gets the newer values. A null config gives JS the
         * single argument "fail" instead of five strings.
         */
        public void handle(GPCPrimaryAppConfig appConfig, GPCEasternStandardTime easternStandardTime) {
            //  服务端时间戳 (单位：秒) easternStandardTime.getTimestamp();
            nowTimeStamp = easternStandardTime.getTimestamp();
            Log.d(TAG, "InitFinish handle:" + easternStandardTime.getTimestamp());
            if (appConfig != null) {
                appConfigStr = appConfig.getRawString();
                Log.i(TAG_APPCONFIG, "内容:" + appConfig.getRawString());                                    // 内容
                Log.i(TAG_APPCONFIG, "config id:" + appConfig.getId());
                Log.i(TAG_APPCONFIG, "客户端的外网 IP:" + appConfig.getClientIP());
                Log.i(TAG_APPCONFIG, "协议号:" + appConfig.getProtocolNumber());
                Log.i(TAG_APPCONFIG, "config 来源节点:" + appConfig.getNode());
                Log.i(TAG_APPCONFIG, "config 来源:" + appConfig.getSource().name());
                Log.i(TAG_APPCONFIG, "服务端时间戳 (单位：秒):" + easternStandardTime.getTimestamp());
                Log.i(TAG_APPCONFIG, "服务端时间（utc-5）:" + easternStandardTime.getStringValue());
                Log.i(TAG_APPCONFIG, "config 更新时间:" + appConfig.getUpdateAt());
                Log.i(TAG, "时间戳getDateValue:"+appConfig.getMaintenance().getPeriod().getEndAt().getDateValue());
                Log.i(TAG, "时间戳getStringValue:"+appConfig.getMaintenance().getPeriod().getEndAt().getStringValue());
                Log.i(TAG, "时间戳getTimestamp:"+appConfig.getMaintenance().getPeriod().getEndAt().getTimestamp());
                // Maintenance start and end, like nowTimeStamp, are in seconds and reach JS as
                // decimal strings via Long.toString.
                startTimeStamp = appConfig.getMaintenance().getPeriod().getStartAt().getTimestamp();
                endTimeStamp = appConfig.getMaintenance().getPeriod().getEndAt().getTimestamp();
                Log.i(TAG_APPCONFIG, appConfig.getMaintenance().underMaintenance() + "");               // false为正常使用，true为维护状态
                initAndSendEvent();
                gameConfigToJS = new GameConfigToJS();
                gameConfigToJS.clientIP = appConfig.getClientIP();
                gameConfigToJS.toString();
                Log.i(TAG, "获取到了appconfig，回到游戏");
                Log.i(TAG, "clientIP:" + gameConfigToJS.clientIP);
                Log.i(TAG, "appConfig:" + appConfigStr);
                // The encoded string, not the raw one logged just above, is the one placed inside
                // the single-quoted JS call.
                appConfigStr = URLEncoder.encode(appConfigStr);
                Log.i(TAG, "转化后:" + appConfigStr);
                // 界面操作，须执行在主线程
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // evalString can only be called in cocos main thread.
                        Cocos2dxJavascriptJavaBridge.evalString(
                                String.format("window.onIggSetupSuccess('%s','%s','%s','%s','%s');",
                                        gameConfigToJS.clientIP,
                                        appConfigStr,
                                        startTimeStamp.toString(),
                                        endTimeStamp.toString(),
                                        nowTimeStamp.toString()
                                )
                        );
                    }
                });
            } else {
                // JS tells the two outcomes apart by argument count: one "fail" here against five
                // strings on success.
                Log.i(TAG, "获取不到appconfig，使用默认配置");
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // evalString can only be called in cocos main thread.
                        Cocos2dxJavascriptJavaBridge.evalString("window.onIggSetupSuccess(\"fail\")");
                    }
                });
                Log.i(TAG_APPCONFIG, "Game configuration is null");
            }
            Log.i(TAG, "SDK初始化完成");
        }

        @Override
        public void onInitialized(GPCPrimaryAppConfig appConfig, @NonNull final GPCEasternStandardTime easternStandardTime) {
            //  服务端时间戳 (单位：秒) easternStandardTime.getTimestamp();
            Log.d(TAG, "-------------onInitialized");
            // Network-loaded config and backup config go through the same handle, so JS cannot
            // tell which one it got.
            handle(appConfig, easternStandardTime);
        }

        @Override
        public void onFailback(GPCPrimaryAppConfigBackup appConfigBackup, @NonNull GPCEasternStandardTime easternStandardTime) {
            // A backup object whose appConf is null still reaches handle and ends in its "fail"
            // branch.
            if (appConfigBackup != null) {
                Log.d(TAG, "从本地缓存加载的 AppConf，可以根据 appConfigBackup.backupsTimeStamp 判断此缓存是否失效");
                handle(appConfigBackup.appConf, easternStandardTime);
            } else {
                Log.i(TAG, "appConfig获取失败，使用默认配置");
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // evalString can only be called in cocos main thread.
                        Cocos2dxJavascriptJavaBridge.evalString("window.onIggSetupSuccess(\"fail\")");
                    }
                });
            }
        }
    }

    /**
     * GPC 返回角色信息给 sdk
     */
    private class GameDelegate implements GPCGameDelegate {
        /**
         * Built fresh on each SDK call from the activity's current fields, so the SDK always sees
         * the latest character values set there.
         */
        @Override
        public GPCCharacter getCharacter() {
            GPCCharacter character = new GPCCharacter();
            character.setCharId(appActivity.characterId);
            character.setCharName(appActivity.characterName);
            character.setLevel(appActivity.characterLevel);
            return character;
        }

        @Override
        public GPCServerInfo getServerInfo() {
            GPCServerInfo serverInfo = new GPCServerInfo();
            serverInfo.setServerId(appActivity.serverId); // 发送自定义的服务器 id
            return serverInfo;
        }
    }

    private void initAndSendEvent() {
    }

    /**
     * Shared by InitFinish.handle and the refresh handler; both assign them before posting the JS
     * call that calls toString on them.
     */
    private static Long nowTimeStamp;
    private static Long startTimeStamp;
    private static Long endTimeStamp;
    private static String appConfigStr;
    private static GameConfigToJS gameConfigToJS;

    /**
     * Static entry point that reaches the instance through appActivity.loginHelper, so both must
     * be set first.
     */
    public static void refreshAppConfig() {
        appActivity.loginHelper.refreshAppconfig();
    }

    /**
     * A new config service is created per call; each call overwrites the shared timestamps and
     * config string when it succeeds.
     */
    void refreshAppconfig() {
        GPCAppConfigService configService = new GPCAppConfigService();
        configService.loadPrimaryConfig("server_config", new GPCAppConfigService.PrimaryAppConfigListener() {
            @Override
            public void onAppConfigLoadFinished(GPCPrimaryAppConfig primaryAppConfig, GPCEasternStandardTime easternStandardTime) {
                // Without a config the load counts as failed, as at set-up.
                if (primaryAppConfig == null) {
                    // Passing noneException makes ex.isNone() true below, so a null config skips
                    // the network-failure log and JS gets only onRefreshAppConfigFailed.
                    onAppConfigLoadFailed(null, easternStandardTime, GPCException.noneException());
                    return;
                }
                handle(primaryAppConfig, easternStandardTime);
            }

            // When a backup with a config exists, handle() first sends onRefreshAppConfigSuccess
            // with the backup, and then onRefreshAppConfigFailed is sent anyway. JS therefore
            // receives both calls.
            @Override
            public void onAppConfigLoadFailed(GPCPrimaryAppConfigBackup appConfigBackup, GPCEasternStandardTime easternStandardTime, @NonNull GPCException ex) {
                // 有备份时使用备份
                if (appConfigBackup != null && appConfigBackup.appConf != null) {
                    handle(appConfigBackup.appConf, easternStandardTime);
                } else {
                    Log.d(TAG, "获取失败");
                }

                // Only a real exception is logged as a network failure; the JS failure call below
                // is sent either way.
                if (!ex.isNone()) {
                    Log.d(TAG, "从网络加载 AppConf 失败。");
                }

                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // evalString can only be called in cocos main thread.
                        Cocos2dxJavascriptJavaBridge.evalString((String.format("window.onRefreshAppConfigFailed();")));
                    }
                });
            }

            // Unlike InitFinish.handle, this passes four arguments with the timestamps first and
            // the encoded config last. It leaves gameConfigToJS and the client IP alone and also
            // hands the encoded config to AppActivity.copyStr.
            private void handle(GPCPrimaryAppConfig appConfig, GPCEasternStandardTime easternStandardTime) {
                startTimeStamp = appConfig.getMaintenance().getPeriod().getStartAt().getTimestamp();
                endTimeStamp = appConfig.getMaintenance().getPeriod().getEndAt().getTimestamp();
                LoginHelper.nowTimeStamp = easternStandardTime.getTimestamp();
                Log.d(TAG, "刷新时间信息:");
                Log.d(TAG, "startTimeStamp:"+String.valueOf(startTimeStamp));
                Log.d(TAG, "endTimeStamp:"+String.valueOf(endTimeStamp));
                Log.d(TAG, "nowTimeStamp:"+String.valueOf(nowTimeStamp));
                String rawString = appConfig.getRawString();
                appConfigStr =  URLEncoder.encode(rawString);
                Log.d(TAG, "转译前的appconfig:"+rawString);
                Log.d(TAG, "转译后的appconfig:"+appConfigStr);

                AppActivity.copyStr(appConfigStr);
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // evalString can only be called in cocos main thread.
                        Cocos2dxJavascriptJavaBridge.evalString(
                                String.format("window.onRefreshAppConfigSuccess('%s','%s','%s','%s');",
                                        startTimeStamp.toString(),
                                        endTimeStamp.toString(),
                                        nowTimeStamp.toString(),
                                        appConfigStr
                                )
                        );
                    }
                });
            }
        });
    }

    ///////////////////  SDK setup 回调 end

    public static String getSsoTokenForWeb() {
        // Returns the current value without waiting, so a caller before the token listener has run
        // gets "".
        Log.d(TAG, "准备回传ssoToken参数");
        return ssoTokenForWeb;
    }

}
