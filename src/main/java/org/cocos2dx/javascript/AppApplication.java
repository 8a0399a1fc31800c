package org.cocos2dx.javascript;

import android.app.Application;

public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalToast.sharedInstance().init(this);
    }
}
