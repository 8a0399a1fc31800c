/*
 * At process start, before any Activity, readies the global toast and then the operations SDK.
 */
package org.cocos2dx.javascript;

import android.app.Application;

import com.garbelix.operations.OperationsSDKApplication;

public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalToast.sharedInstance().init(this);
        OperationsSDKApplication.onApplicationCreate(this);
    }
}
