package org.cocos2dx.javascript;

import android.util.Log;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.sdk.payment.GPCRepayment;
import com.garbelix.tsh.TSHUnreadMessageCountCallback;
import com.garbelix.tsh.TSHybrid;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Sets up the ticket service once per construction; the static show and destroy methods use the
 * activity stored here.
 */
public class TSHHelper{

    private static final String TAG = "JS-TSHHelper";
    private static AppActivity appActivity;

    public TSHHelper(AppActivity activity) {
        appActivity = activity;
        OperationsSDK.sharedInstance().setProxy(new OperationsSDKDefaultCompatProxy());
        final TSHybrid tshSdk = OperationsSDK.sharedInstance().ticketService();
        tshSdk.setUnreadMessageCountCallback(new TSHUnreadMessageCountCallback() {
            @Override
            public void onResult(int count) {
                // The count is sent to JS as a quoted string, e.g. 3 becomes
                // window.onGetIggMessage('3');
                messageCount = String.valueOf(count);
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        String jsCallStr = String.format("window.onGetIggMessage('%s');", messageCount);
                        Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
                    }
                });
            }
        });
        tshSdk.registerRepayment(new GPCRepayment());
    }

    /**
     * Static, so it is initialised to "" at class load, before the constructor registers the
     * callback.
     */
    private static String messageCount= "";
    public static void showTshView() {
        Log.d(TAG, "展示tickets窗口");
        // appActivity is null until a TSHHelper has been constructed.
        OperationsSDK.sharedInstance().ticketService().showPanel(appActivity);
    }

    public static void destoryTSH(){
        OperationsSDK.sharedInstance().ticketService().destroy();
    }


}
