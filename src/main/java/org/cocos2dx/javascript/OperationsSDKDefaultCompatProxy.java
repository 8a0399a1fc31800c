/*
 * Implements OperationsCompatProxy by answering identity and configuration queries from the SDK:
 * the current session's user ID, the game id, the configured secret key and a fixed family string.
 * getSSOTokenForWeb checks the current session, then either asks it for a web SSO token
 * asynchronously or reports failure at once. Both paths report to the listener saved in the static
 * ssoTokenListener field.
 */
package org.cocos2dx.javascript;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;

import org.jetbrains.annotations.NotNull;

public class OperationsSDKDefaultCompatProxy implements OperationsCompatProxy{

    public static String TAG = "OPS-myLog";
    /**
     * Shared by all instances and overwritten on every getSSOTokenForWeb call, so a pending token
     * callback reports to whichever listener was stored last.
     */
    public static GetWebSSOTokenListener ssoTokenListener;

    @NonNull
    @Override
    public String getIGGID() {
        // Returns an empty string when there is no session or its ID is empty. Each check queries
        // the session manager again.
        return (GPCSessionManager.sharedInstance().currentSession() == null||
                TextUtils.isEmpty(GPCSessionManager.sharedInstance().currentSession().getIGGId())) ?
                "" : GPCSessionManager.sharedInstance().currentSession().getIGGId();
    }

    @NonNull
    @Override
    public String getGameId() {
        return GPCSDK.kungfu().getGameId();
    }

    @Override
    public String getSecretKey() {
        return GPCConfigurationManager.sharedInstance().configuration().getSecretKey();
    }

    @Override
    public void getSSOTokenForWeb(GetWebSSOTokenListener listener) {
            ssoTokenListener = listener;
            Log.d(TAG,"currentSession:"+GPCSessionManager.sharedInstance().currentSession());
            Log.d(TAG,"getIGGId:"+(GPCSessionManager.sharedInstance().currentSession() == null ?
                    null : GPCSessionManager.sharedInstance().currentSession().getIGGId()));

            if( GPCSessionManager.sharedInstance().currentSession()==null){
                Log.d(TAG,"currentSession为空");
            }else {
                Log.d(TAG,"i-currentSession:"+GPCSessionManager.sharedInstance().currentSession());
            }
            if(GPCSessionManager.sharedInstance().currentSession() == null ||
                    TextUtils.isEmpty(GPCSessionManager.sharedInstance().currentSession().getIGGId())){
                Log.d(TAG,"getIGGId为空");
            }else {
                Log.d(TAG,"i-getIGGId:"+GPCSessionManager.sharedInstance().currentSession().getIGGId());
            }

        // A token is requested only when a session exists with a non-empty ID. Otherwise the
        // listener gets code "-1" and an empty token synchronously, before this method returns.
        if(!(GPCSessionManager.sharedInstance().currentSession() == null ||
        TextUtils.isEmpty(GPCSessionManager.sharedInstance().currentSession().getIGGId()))){

            Log.d(TAG,"日志记录2");
            GPCSessionManager.sharedInstance().currentSession().requestSSOTokenForWeb("GPCSDK_TSH", new GPCSession.GPCRequestSSOTokenForWebListener() {
                @Override
                public void onComplete(GPCException exception, String token) {
                    Log.d(TAG,"日志记录3:"+exception.getCode());
                    // Forwards the exception's code and the token unchanged, reading the static
                    // listener at completion time rather than when the request was made.
                    ssoTokenListener.onComplete(exception.getCode(),token);
                }

            });
        }else {
            ssoTokenListener.onComplete("-1", "");
            Log.d(TAG,"日志记录1");
        }
    }
    @NotNull
    @Override
    public String getFamily() {
        return "SKYRISE";
    }




}
