/*
 * Bridges the GPCSDK account guideline to the Cocos2d-x JavaScript side. It loads the signed-in
 * user's profile, works out a guest-device binding state and a passport binding flag, keeps them
 * in static strings, and posts them to JavaScript as one JSON object through
 * window.onGetAccountData. The constructor registers a session-expiry delegate and sets the shared
 * static appActivity, so it must run before any other method. Every JavaScript call is queued with
 * runOnGLThread. Passport binding uses a browser flow whose result the activity must forward
 * through onActivityResult, and a successful bind calls loadUser, which leads to getAccountData
 * and a fresh report.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.iggpassport.bean.GPCPassportLoginBehavior;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuidelineDelegate;
import com.garbelix.sdk.accountmanagementguideline.bindscene.GPCPassportBindingScene;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.modules.ModulesManager;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AccountHelper {
    private static final String TAG = "JS-AccountHelper";

    /**
     * Static so that the anonymous callbacks and the static members share it; each constructor
     * call overwrites it, so the most recently constructed helper's activity receives every later
     * JavaScript call.
     */
    private static AppActivity appActivity;

    private Application application;

    /**
     * Holds "1" when the last getAccountData run found a passport binding and "0" otherwise, and
     * is sent as the isBindIggAccount JSON field.
     */
    public static String isBindIggAccount = "0";
    /**
     * The passport binding's display name, sent as iggAccountDisplayName; getAccountData only
     * overwrites it with a non-null name, so a name stored from an earlier profile stays when a
     * later profile has no binding or no name.
     */
    public static String bindIggAccountForGame = "";
    public static String guestBindStateForGame = ""; //0,1,2:0未绑定任何设备，1是绑定当前设备，2是绑定了其他设备

    /**
     * Set only when a bind fails because the passport is already tied to another ID, then read by
     * the queued Runnable that calls window.onBindIggAccountFailed.
     */
    public static String bindFailedIggId = "";

    public AccountHelper(AppActivity activity) {
        this.appActivity = activity;
        this.application = activity.getApplication();
        // 监听 Session Expired 事件
        GPCSDK.kungfu().getPreparedAccountManagementGuideline().setAccountManagementGuidelineDelegate(new GPCAccountManagementGuidelineDelegate() {
            @Override
            public void onSessionExpired(GPCSession session) {
                // On a server-reported expiry the client session is invalidated first, and only
                // then is JavaScript told, with the expired session's login type passed to
                // window.onSessionExpired.
                Log.d(TAG, "与服务端交互 Session 失效，会话在后台被清除");
                // 清除客户端 Session
                GPCSessionManager.sharedInstance().invalidateCurrentSession();
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(
                                String.format("window.onSessionExpired('%s');",session.getLoginType())
                        );
                    }
                });
            }
        });
    }

    /**
     * 当使用 IGG 通行证账号体系时，需要在 Activity 中重写 onActivityResult 回调方法并添加一下代码
     * IGG 通行证 SDK 的 Activity Result 回传时应该调用此处的 onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 绑定 IGG 通行证
        GPCSDK.kungfu()
                .getPreparedAccountManagementGuideline()
                .getAccountBindScene(appActivity)
                .getIGGPassportBindingScene()
                .onActivityResult(requestCode, resultCode, data);

        // 登录 IGG 通行证
        GPCSDK.kungfu()
                .getPreparedAccountManagementGuideline()
                .getAccountLoginScene(appActivity)
                .getIGGPassportLoginScene()
                .onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 此方法可让玩家绑定 IGG 通行证账号到指定上来的设备账号上
     */
    public void bindByIGGAccount() {
        // The browser behavior sends the result back through the activity, so the activity has to
        // call onActivityResult on this helper for this bind to complete and reach the listener
        // below.
        GPCSDK.kungfu().getPreparedAccountManagementGuideline()
                .getAccountBindScene(appActivity)
                .getIGGPassportBindingScene()
                .setBehavior(GPCPassportLoginBehavior.GPCPassportLoginBehaviorBrowser) // 需要 Activity Result 回传
                .bind(appActivity, new GPCPassportBindingScene.GPCPassportBindingListener() {
                    @Override
                    public void onComplete(GPCException e, String bindFailedIggId) {
                        // Failures are checked in a fixed order: a non-empty conflicting ID first,
                        // then the cancel and authentication error codes, then anything else;
                        // success goes to the else branch.
                        if (e.isOccurred()) {
                            // 当 bindFailedIggId 有 IGG ID 信息，说明此 IGG 通行证已经绑定了另一个账号
                            if (!TextUtils.isEmpty(bindFailedIggId)) {
                                Log.i(TAG, "绑定失败。此IGG通行证在游戏内已经绑定了IGG ID" + bindFailedIggId);
                                AccountHelper.bindFailedIggId = bindFailedIggId;
                                appActivity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString(
                                                String.format("window.onBindIggAccountFailed('%s');", AccountHelper.bindFailedIggId)
                                        );
                                    }
                                });
                                // Returning here keeps a conflict from also falling into the
                                // error-code checks, so JavaScript gets only
                                // onBindIggAccountFailed and no error dialog is shown.
                                return;
                            }

                            if ("114103".equals(e.getCode())) {
                                // 当 errorCode 为 114103 时，说明中间页中用户执行的取消操作
                                Log.i(TAG, "绑定取消");
                                appActivity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString(
                                                String.format("window.onBindCanceled();")
                                        );
                                    }
                                });
                            } else if ("114104".equals(e.getCode())) {
                                // 当 errorCode 为 114104 时，说明 IGG 通行证认证失败
                                Log.e(TAG, "IGG 通行证认证失败");
                                appActivity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString(
                                                String.format("window.onIggPassportAuthFailed();")
                                        );
                                    }
                                });
                            } else {
                                // Only this unknown-error branch both notifies JavaScript with
                                // onBindError and calls showError; the cancel and authentication
                                // branches do nothing natively beyond logging.
                                Log.i(TAG, "绑定出现了未知错误");
                                appActivity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Cocos2dxJavascriptJavaBridge.evalString(
                                                String.format("window.onBindError();")
                                        );
                                    }
                                });

                                //错误提示
                                appActivity.showError(e);
                            }
                        } else {
                            // JavaScript gets onBindSuccessed queued before the reload starts; the
                            // refreshed binding flags follow later through onGetAccountData, and
                            // only if loadUser succeeds.
                            Log.i(TAG, "绑定成功");
                            //告知cocos
                            appActivity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(
                                            String.format("window.onBindSuccessed();")
                                    );
                                }
                            });

                            // 绑定成功，重新加载玩家信息
                            loadUser();
                        }
                    }
                });
    }

    /**
     * Installs the compatibility proxy on the prepared guideline before every load, then asks it
     * for the user profile; only a successful result reaches getAccountData, while an error goes
     * to showError and JavaScript receives nothing.
     */
    public void loadUser() {
        Log.i(TAG, "加载玩家的信息");
        GPCSDK.kungfu().getPreparedAccountManagementGuideline().setCompatProxy(new GPCAccountManagerGuidelineSupportTypeCompatProxy());
        GPCSDK.kungfu().getPreparedAccountManagementGuideline().loadUser(new GPCAccountManagementGuideline.GPCAccountManagementGuidelineListener() {
            @Override
            public void onComplete(GPCException e, GPCUserProfile userProfile) {
                if (e.isNone()) {
                    Log.i(TAG, "加载玩家的信息2");
                    getAccountData(userProfile);
                } else {
                    //错误提示
                   appActivity.showError(e);
                }
            }
        });
    }


    /**
     * Reports the profile the guideline currently holds without starting a loadUser request; if
     * that profile is null, the overload below logs and returns without calling JavaScript.
     */
    void getAccountData() {
        GPCUserProfile userProfile = GPCSDK.kungfu().getPreparedAccountManagementGuideline().getUserProfile();
        getAccountData(userProfile);
    }

    /**
     * Result type of getGuestBindingStatus; getAccountData turns it into the digit string kept in
     * guestBindStateForGame.
     */
    public enum GuestBindState {NONE, BIND_CURRENT_DEVICE, BIND_NO_CURRENT_DEVICE}

    /**
     * Updates the three static strings from the profile, then sends them in one JSON object; the
     * statics are read inside the queued Runnable, so JavaScript sees their values as of when the
     * GL thread runs it.
     */
    void getAccountData(GPCUserProfile userProfile) {
        Log.i(TAG, "获取玩家信息，准备回传game");
        // A null profile leaves every static untouched and sends nothing to JavaScript.
        if (userProfile == null) {
            Log.i(TAG, "userProfile为空");
            return;
        }
        Log.i(TAG, "IGGID:" + userProfile.getIGGID());
        Log.i(TAG, "getBindingProfiles:" + userProfile.getBindingProfiles());
        Log.i(TAG, "getLoginType:" + userProfile.getLoginType());
        Log.i(TAG, "getRealNameVerificationState:" + userProfile.getRealNameVerificationState());

        final GuestBindState guestBindState = getGuestBindingStatus(userProfile);
        Log.d(TAG, "----获取设备绑定的状态" + guestBindState);
        switch (guestBindState) {
            case NONE:
                guestBindStateForGame = "0";
                break;
            case BIND_CURRENT_DEVICE:
                guestBindStateForGame = "1";
                break;
            case BIND_NO_CURRENT_DEVICE:
                guestBindStateForGame = "2";
                break;
            // Not reached with the three constants; it would leave the previous digit string in
            // place.
            default:
                break;

        }
        Log.d(TAG, "----当前账号设备状态:" + guestBindStateForGame);


        // 判断是否绑定了 IGG 通行证
        final List<GPCUserBindingProfile> bindingProfiles = userProfile.getBindingProfiles();
        // Matched by the string value of the IGG_PASSPORT login type; a null binding list yields
        // null here and so "0" below.
        final GPCUserBindingProfile iggAccount = getBindingProfile(bindingProfiles, GPCSDKConstant.GPCLoginType.IGG_PASSPORT);
        // When several passport bindings exist, getBindingProfile returns the last one.
        if (iggAccount != null) {
            isBindIggAccount = "1";
            final String iggAccountDisplayName = iggAccount.getDisplayName();
            // A null display name keeps whatever name was stored before, which may come from an
            // earlier profile.
            if( iggAccountDisplayName !=null ) {
                bindIggAccountForGame = iggAccountDisplayName;
            }
        } else {
            isBindIggAccount = "0";
        }

        Log.i(TAG, "获取用户信息");
        Log.i(TAG, "guestBindState:" + guestBindStateForGame);
        Log.i(TAG, "isBindIggAccount" + isBindIggAccount);
        Log.i(TAG, "iggAccountDisplayName" + bindIggAccountForGame);
        //准备回传game:
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // 昵称先按 JSON 转义，整个 JSON 再按 JS 单引号字符串转义
                String displayName = bindIggAccountForGame.replace("\\", "\\\\").replace("\"", "\\\"");
                // Example: a display name of a"b becomes a\"b inside the JSON. The two state
                // fields are only assigned digit strings in this file and need no escaping.
                String accountJson = String.format("{\"guestBindState\":\"%s\",\"isBindIggAccount\":\"%s\",\"iggAccountDisplayName\":\"%s\"}",guestBindStateForGame,isBindIggAccount,displayName );
                // Backslashes are doubled before single quotes become \', so a"b reaches
                // JavaScript as a\\"b and decodes back to valid JSON. In the reverse order, the
                // backslash added for \' would itself be doubled and the quote would end the
                // window.onGetAccountData('...') argument early.
                Cocos2dxJavascriptJavaBridge.evalString(
                        String.format("window.onGetAccountData('%s');",accountJson.replace("\\", "\\\\").replace("'", "\\'"))
                );
            }
        });



    }


    /**
     * Makes two passes over the binding list. The first looks for a guest profile whose key equals
     * this device's non-empty guest device ID; only if none matches does the second treat any
     * guest profile as bound to another device. Example: a guest profile with key A plus a
     * passport profile, with device ID B, give NONE after the first pass and
     * BIND_NO_CURRENT_DEVICE after the second; with device ID A the result is BIND_CURRENT_DEVICE.
     * A null list returns NONE.
     */
    public GuestBindState getGuestBindingStatus(GPCUserProfile userProfile) {
        Log.i(TAG, "获取设备绑定的状态1");
        List<GPCUserBindingProfile> userBindingProfiles = userProfile.getBindingProfiles();
        GuestBindState result = GuestBindState.NONE;
        Log.i(TAG, "获取设备绑定的状态2");
        if (userBindingProfiles != null) {
            // 检查是否绑定当前设备
            for (int i = 0; i < userBindingProfiles.size(); i++) {
                GPCUserBindingProfile userBindingProfile = userBindingProfiles.get(i);

                // Compares with the literal "guest" rather than with a login-type constant as
                // getBindingProfile does.
                if (userBindingProfile.getType().equals("guest")) {
                    // Guest 登录方式比较特殊，不同设备将会有不同的 KEY，解决办法是匹配获取当前设备 KEY 判断
                    final String bindDeviceId = userBindingProfile.getKey();
                    // Read again for each guest profile from the data center module.
                    final String guestDeviceId = ModulesManager.dataCenterModule().getGuestDeviceId();
                    Log.d(TAG, "绑定设备测试日志,"+"guestDeviceId="+guestDeviceId);
                    // These two checks only log; the decision is made by the combined condition
                    // below.
                    if(!TextUtils.isEmpty(guestDeviceId)){
                        Log.d(TAG, "---1---guestDeviceId非空");
                    }
                    if(bindDeviceId.equals(guestDeviceId)){
                        Log.d(TAG, "---2---bindDeviceId.equals(guestDeviceId)");
                    }
                    // An empty device ID never counts as a match, even when a profile key is also
                    // empty.
                    if (!TextUtils.isEmpty(guestDeviceId) && bindDeviceId.equals(guestDeviceId)) {
                        Log.d(TAG, "已绑定当前设备");
                        result = GuestBindState.BIND_CURRENT_DEVICE;
                    }
                }
            }
            Log.i(TAG, "获取设备绑定的状态3");
            // 检查是否绑定其他设备
            if (result == GuestBindState.NONE) {
                for (int i = 0; i < userBindingProfiles.size(); i++) {
                    GPCUserBindingProfile userBindingProfile = userBindingProfiles.get(i);
                    if (userBindingProfile.getType().equals("guest")) {
                        //  已绑定其他设备
                        result = GuestBindState.BIND_NO_CURRENT_DEVICE;
                    }
                }
            }
            Log.i(TAG, "获取设备绑定的状态4");
        }
        return result;
    }

    /**
     * This compares each profile's type with the string value of the login type. The last match
     * wins, and it returns null when none match or the list is null.
     */
    private GPCUserBindingProfile getBindingProfile(List<GPCUserBindingProfile> bindingProfiles, GPCSDKConstant.GPCLoginType loginType) {
        GPCUserBindingProfile result = null;
        // The null check sits in the loop condition, so a null list skips the loop and returns
        // null.
        for (int i = 0; bindingProfiles != null && i < bindingProfiles.size(); i++) {
            GPCUserBindingProfile bindingProfile = bindingProfiles.get(i);

            if (bindingProfile.getType().equals(GPCSDKConstant.GPCLoginType.getLoginTypeValue(loginType))) {
                result = bindingProfile;
            }
        }
        return result;
    }


    /**
     * Invalidates the client session only; unlike the expiry delegate, it does not notify
     * JavaScript.
     */
    public static void setSessionExpired() {
        GPCSessionManager.sharedInstance().invalidateCurrentSession();
    }
}
