package org.cocos2dx.javascript;

import android.content.Intent;
import android.util.Log;

import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.iggpassport.bean.GPCPassportLoginBehavior;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCGuestLoginScene;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCPassportLoginContext;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCPassportLoginResult;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCPassportLoginScene;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Holds one activity and the pending login state in static fields, so the static passport methods
 * work only after an instance has been constructed and has set appActivity.
 */
public class SwitchAccountHelper {
    public static final String TAG = "JS-SwitchAccountHelper";
    private static AppActivity appActivity;
    public static GPCGuestLoginScene guestLoginScene;
    public static GPCPassportLoginContext iggPassportLoginContext;
    /**
     * The GL-thread runnables read this field when they run, not when they are posted, so JS gets
     * whatever id was stored last before that.
     */
    public static String tempIggid = "";

    public SwitchAccountHelper(AppActivity activity) {
        appActivity = activity;
    }

    /**
     * 游客登录
     * 先登录
     */
    public void loginByLoginGuest() {
        Log.i(TAG, "设备登录....");
        appActivity.showProgressView();
        // Kept in a static field so guestLoginWithNewIggId and guestLoginWithOldIggId use this
        // same scene; calling them before this method has run leaves it null.
        guestLoginScene = GPCSDK.kungfu().getPreparedAccountManagementGuideline().getAccountLoginScene(appActivity).getGuestLoginScene();
        guestLoginScene.checkCandidate(new GPCGuestLoginScene.GPCGuestLoginCheckingListener() {
            @Override
            public void onComplete(GPCException e, boolean hasBound, String iggId) {
                // Closed before branching so the progress view goes away on error as well as on
                // success.
                appActivity.cancelProgressView();
                if (e.isOccurred()) {
                    Log.e(TAG,"=======loginByLoginGuest error=======");
                    appActivity.showError(e);
                } else {
                    if (!hasBound) {
                        Log.i(TAG, "设备未绑定 IGG ID");
                        // Calls into JS are posted to the GL thread, where the Cocos2d-x script
                        // engine runs.
                        appActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                String jsCallStr = String.format("window.onIggDeviceLoginNotBound();");
                                Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                            }
                        });
                    } else {
                        tempIggid = iggId;
                        appActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // The id is placed between single quotes as a JS string literal,
                                // e.g. window.onIggDeviceLoginBound('123');
                                String jsCallStr = String.format("window.onIggDeviceLoginBound('%s');", tempIggid);
                                Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 绑定新账号
     */
    public void guestLoginWithNewIggId() {
        guestLoginScene.createAndLogin(new GPCGuestLoginScene.GPCGuestCreateAndLoginListener() {
            @Override
            public void onComplete(GPCException e, GPCSession gpcSession) {
                if (e.isNone()) {
                    // With no error but an invalid session, nothing is reported and
                    // switchAccountSuccess is not called.
                    if (gpcSession.isValid()) {
                        Log.d(TAG, gpcSession.getIGGId() + "===>" + gpcSession.getLoginType());
                        appActivity.switchAccountSuccess();
                    }
                } else {
                    Log.e(TAG,"=======guestLoginWithNewIggId error=======");
                    appActivity.showError(e);
                }
            }
        });
    }

    /**
     * 绑定旧帐号
     */
    public void guestLoginWithOldIggId() {
        guestLoginScene.login(new GPCGuestLoginScene.GPCGuestLoginListener() {
            @Override
            public void onComplete(GPCException e, GPCSession gpcSession) {
                if (e.isNone()) {
                    if (gpcSession.isValid()) {
                        Log.d(TAG, gpcSession.getIGGId() + "===>" + gpcSession.getLoginType());
                        appActivity.switchAccountSuccess();
                    }
                } else {
                    Log.e(TAG,"=======guestLoginWithOldIggId error=======");
                    appActivity.showError(e);
                }
            }
        });
    }

    /**
     * Every result goes to the passport binding scene first and then to the passport login scene,
     * with no filtering by request code here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //IGG passport sdk binding and login
        GPCSDK.kungfu().getPreparedAccountManagementGuideline().getAccountBindScene(appActivity).getIGGPassportBindingScene()
                .onActivityResult(requestCode, resultCode, data);
        GPCSDK.kungfu().getPreparedAccountManagementGuideline().getAccountLoginScene(appActivity).getIGGPassportLoginScene()
                .onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 通行证登录
     * 先登录
     */
    public void loginByIGGAccount() {
        Log.i(TAG, "通行证登录");
        appActivity.showProgressView();
        // The browser behavior is set on the login scene before checkCandidate starts the check.
        GPCSDK.kungfu().getPreparedAccountManagementGuideline().getAccountLoginScene(appActivity).getIGGPassportLoginScene()
                .setBehavior(GPCPassportLoginBehavior.GPCPassportLoginBehaviorBrowser)
                .checkCandidate(appActivity, new GPCPassportLoginScene.GPCPassportLoginCheckListener() {
                    @Override
                    public void onComplete(GPCException e, GPCPassportLoginResult data) {
                        appActivity.cancelProgressView();
                        if (e.isOccurred()) {
                            // An error with code 114103 only closes the progress view; no error is
                            // shown and no JS callback fires.
                            if (!"114103".equals(e.getCode())){
                                Log.e(TAG,"=======loginByIGGAccount error=======");
                                appActivity.showError(e);
                            }
                        } else {
                            boolean hasBound = data.isHasBound();
                            if (!hasBound) {
                                // Stored so iggAccountLoginWithNewIggId can create the account
                                // once JS confirms.
                                iggPassportLoginContext = data.getContext();
                                Log.i(TAG, "未绑定,创建并且登录");
                                appActivity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String jsCallStr = String.format("window.onIggAccountLoginNotBound();");
                                        Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                                    }
                                });
                            } else {
                                GPCUserProfile userProfile = GPCSDK.kungfu().getPreparedAccountManagementGuideline().getUserProfile();
                                String iggId = data.getIGGId();
                                // An expired session logs in right away with the new context,
                                // without asking JS. Otherwise the choice depends on whether the
                                // passport id and login type match the current profile.
                                if(appActivity.isSessionExpired){
                                    iggPassportLoginContext = data.getContext();
                                    iggAccountLoginWithOldIggIdOne();
                                }else if (!iggId.equals(userProfile.getIGGID())) {
                                    iggPassportLoginContext = data.getContext();
                                    tempIggid = iggId;
                                    appActivity.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String jsCallStr = String.format("window.onIggAccountLoginBoundOne('%s');", tempIggid);
                                            Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                                        }
                                    });
                                } else {
                                    // Same id and already logged in through the passport: nothing
                                    // to switch, JS is only told.
                                    if (iggId.equals(userProfile.getIGGID()) && userProfile.getLoginType().equals(
                                            GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSDKConstant.GPCLoginType.IGG_PASSPORT))) {
                                        appActivity.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String jsCallStr = String.format("window.onIggAccountIsLogin();");
                                                Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                                            }
                                        });
                                    } else if (iggId.equals(userProfile.getIGGID()) && !userProfile.getLoginType()
                                            .equals(GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSDKConstant.GPCLoginType.IGG_PASSPORT))) {
                                        // Same id but another login type: the context is stored
                                        // for iggAccountLoginWithOldIggIdTwo.
                                        iggPassportLoginContext = data.getContext();
                                        tempIggid = iggId;
                                        appActivity.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String jsCallStr = String.format("window.onIggAccountLoginBoundTwo('%s');", tempIggid);
                                                Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 通行证登录
     * 创建并登录
     */
    public static void iggAccountLoginWithNewIggId() {
        // Returns without any callback or error when loginByIGGAccount has not stored a context.
        if (iggPassportLoginContext == null) {
            return;
        }
        iggPassportLoginContext.createAndLogin(new GPCPassportLoginContext.GPCPassportCreateAndLoginListener() {
            @Override
            public void onComplete(GPCException e, GPCSession gpcSession) {
                if (e.isNone()) {
                    if (gpcSession.isValid()) {
                        appActivity.switchAccountSuccess();
                    }
                } else {
                    Log.e(TAG,"=======iggAccountLoginWithNewIggId error=======");
                    appActivity.showError(e);
                }
            }
        });
    }

    /**
     * 通行证登录
     * 已经绑定, 不匹配IGGID
     */
    public static void iggAccountLoginWithOldIggIdOne() {
        // No null check here, so call only after loginByIGGAccount has stored a context.
        iggPassportLoginContext.login(new GPCPassportLoginContext.GPCPassportLoginListener() {
            @Override
            public void onComplete(GPCException e, GPCSession gpcSession) {
                if (e.isNone()) {
                    if (gpcSession.isValid()) {
                        Log.d(TAG, gpcSession.getIGGId() + "===>" + gpcSession.getLoginType());
                        appActivity.switchAccountSuccess();
                    }
                } else {
                    Log.e(TAG,"=======iggAccountLoginWithOldIggIdOne error=======");
                    appActivity.showError(e);
                }
            }
        });
    }

    /**
     * 通行证登录
     * 已经绑定, 匹配IGGID, 不匹配LoginType
     */
    public static void iggAccountLoginWithOldIggIdTwo() {
        // Same flow as iggAccountLoginWithOldIggIdOne, with a different log tag; it also needs a
        // stored context.
        iggPassportLoginContext.login(new GPCPassportLoginContext.GPCPassportLoginListener() {
            @Override
            public void onComplete(GPCException e, GPCSession gpcSession) {
                if (e.isNone()) {
                    if (gpcSession.isValid()) {
                        Log.d(TAG, gpcSession.getIGGId() + "===>" + gpcSession.getLoginType());
                        appActivity.switchAccountSuccess();
                    }
                } else {
                    Log.e(TAG,"=======iggAccountLoginWithOldIggIdTwo error=======");
                    appActivity.showError(e);
                }
            }
        });
    }
}
