package org.cocos2dx.javascript;

import android.content.Context;

/**
 * The game's push handler: its notifications carry the push icon and the app's name.
 */
public class AppPushMessageHandler extends MyPushMessageHandler {
    private final String title;

    public AppPushMessageHandler(Context context) {
        super(context, R.drawable.ic_push);
        title = context.getString(R.string.app_name);
    }

    @Override
    public int notificationIcon() {
        return R.drawable.ic_push;
    }

    @Override
    public String notificationTitle() {
        return title;
    }
}
