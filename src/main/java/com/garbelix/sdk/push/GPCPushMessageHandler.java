/*
 * Abstract base that turns an incoming Intent's extras into a GPCPushMessage through createMessage
 * and passes it to the inherited processMessage.
 */
package com.garbelix.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.sdk.push.handler.PushMessageHandlerBase;
import com.garbelix.util.LogUtils;

public abstract class GPCPushMessageHandler extends PushMessageHandlerBase {

    private static final String TAG = "GPCPushMessageHandler";

    public GPCPushMessageHandler(Context context, int iconResourceId) {
        super(context, iconResourceId);
    }

    public GPCPushMessageHandler(Context context) {
        super(context);
    }

    /**
     * 接收消息，处理消息展示
     */
    public void handle(Intent intent) {
        LogUtils.e(TAG, "IGGPushMessageHandler:onMessage");
        if (null == context)
            LogUtils.e(TAG, "context is null!");
        else LogUtils.d(TAG, "context is not null!");
        // When the intent has no extras, GPCPushMessage.create returns null and processMessage
        // receives null. The context check above only logs; processing continues either way.
        processMessage(createMessage(intent.getExtras(), iconResourceId));
    }

    /**
     * 根据Bundle创建PushMessage
     */
    protected GPCPushMessage createMessage(Bundle bundle, int iconResourceId) {
        return GPCPushMessage.create(bundle, iconResourceId);
    }

    /**
     * 根据Bundle创建PushMessage
     */
    protected GPCPushMessage create(Bundle bundle, int iconResourceId) {
        return GPCPushMessage.create(bundle, iconResourceId);
    }
}
