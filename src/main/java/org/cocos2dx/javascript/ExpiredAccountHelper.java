/*
 * Drives a manual re-login through the account SDK, either as a guest on this device or through
 * the passport flow opened in a browser. Each flow shows the activity's progress view, asks the
 * SDK whether the candidate account is bound, and closes the progress view in that callback. An
 * unbound result calls a JavaScript handler, and a bound one goes on to login, calling
 * appActivity.manualLoginSuccess when the session is valid. Errors go through showError, and every
 * JavaScript call is posted with runOnGLThread so it runs on the engine's GL thread.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.util.Log;

import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.iggpassport.bean.GPCPassportLoginBehavior;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCGuestLoginScene;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCPassportLoginContext;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCPassportLoginResult;
import com.garbelix.sdk.accountmanagementguideline.loginscene.GPCPassportLoginScene;
import com.garbelix.sdk.error.GPCException;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ExpiredAccountHelper {

    public static final String TAG = "JS-ExpiredAccountHelper";

    /**
     * Static, so every instance and callback uses the activity passed to the most recent
     * constructor call.
     */
    private static AppActivity appActivity;
    /**
     * Holds the text of the last error shown by showError.
     */
    private String showMsg = "";

    public ExpiredAccountHelper(AppActivity appActivity) {
        ExpiredAccountHelper.appActivity = appActivity ;
    }

    /**
     * The guest check reports whether this device's id is bound before any login is attempted. A
     * login that ends with no error but an invalid session leaves the UI unchanged once the
     * progress view is closed.
     */
    public void loginByLoginGuest(){
        appActivity.showProgressView();
        GPCGuestLoginScene guestLoginScene = GPCSDK.kungfu()
                                                    .getPreparedAccountManagementGuideline()
                                                    .getAccountLoginScene(appActivity)
                                                    .getGuestLoginScene();
        guestLoginScene.checkCandidate(new GPCGuestLoginScene.GPCGuestLoginCheckingListener() {
            @Override
            public void onComplete(GPCException e, boolean iggDeviceIdHasBinding, String iggId) {
                appActivity.cancelProgressView();
                // Only a bound device goes on to login; an unbound one is handed back to the
                // script to decide the next step.
                if (e.isNone()){
                    if(!iggDeviceIdHasBinding){
                        appActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.onIggDeviceLoginNotBound();"));
                            }
                        });
                    }else{
                        guestLoginScene.login(new GPCGuestLoginScene.GPCGuestLoginListener() {
                            @Override
                            public void onComplete(GPCException e, GPCSession session) {
                                if (e.isNone()){
                                    if (session.isValid()){
                                        Log.d(TAG,session.getIGGId()+"===>"+session.getLoginType());
                                        Log.d(TAG,"手动登录成功");
                                        appActivity.manualLoginSuccess();
                                    }
                                } else {
                                    showError(e);
                                }
                            }
                        });
                    }
                } else{
                    showError(e);
                }
            }
        });
    }


    /**
     * Uses the browser login behavior; the check result carries both the binding state and the
     * context whose login completes the sign-in.
     */
    public void loginByIGGAccount() {
        appActivity.showProgressView();
        GPCSDK.kungfu()
                .getPreparedAccountManagementGuideline()
                .getAccountLoginScene(appActivity)
                .getIGGPassportLoginScene()
                .setBehavior(GPCPassportLoginBehavior.GPCPassportLoginBehaviorBrowser)
                .checkCandidate(appActivity,
                        new GPCPassportLoginScene.GPCPassportLoginCheckListener() {
                            @Override
                            public void onComplete(GPCException e, GPCPassportLoginResult result) {
                                appActivity.cancelProgressView();
                                if(e.isOccurred()){
                                    // Error code 114103 is handled apart from other errors: it
                                    // shows the commonNew.cancel text and calls
                                    // window.onSessionExpired instead of taking the generic error
                                    // path.
                                    if("114103".equals(e.getCode())){
                                        appActivity.showMsg("commonNew.cancel");
                                        appActivity.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.onSessionExpired();"));
                                            }
                                        });
                                    }else{
                                        showError(e);
                                    }
                                }else{
                                    boolean hasBound = result.isHasBound();
                                    GPCPassportLoginContext loginContext = result.getContext();
                                    if(!hasBound){
                                        appActivity.runOnGLThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Cocos2dxJavascriptJavaBridge.evalString(String.format("window.onIggAccountLoginNotBound();"));
                                            }
                                        });
                                    }else{
                                        loginContext.login(new GPCPassportLoginContext.GPCPassportLoginListener() {
                                            @Override
                                            public void onComplete(GPCException e, GPCSession session) {
                                                if (e.isNone()){
                                                    if (session.isValid()){
                                                        appActivity.manualLoginSuccess();
                                                    }
                                                } else {
                                                    showError(e);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        });
    }

    /**
     * Forwards activity results to the SDK; the host activity has to call this for the results of
     * flows the SDK launched.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GPCSDK.kungfu().onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Notifies the script through window.onLoginError, then shows and logs a message that combines
     * the SDK error code with the underlying exception's code.
     */
    private void showError(GPCException e) {
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.onLoginError();");
            }
        });

        showMsg = "ExpiredAccountHelper error code: " + e.getCode() + " " + e.getUnderlyingException().getCode();
        appActivity.showMsg(showMsg);
        Log.e(TAG,showMsg);
    }

}
