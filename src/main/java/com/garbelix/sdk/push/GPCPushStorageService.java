/*
 * Persists one boolean, whether push messages are handled by custom code, under key
 * pushMessageHandleFlag in a LocalStorage store opened per instance.
 */
package com.garbelix.sdk.push;

import android.content.Context;

import com.garbelix.util.LocalStorage;

public class GPCPushStorageService {
    private LocalStorage storage;
    public GPCPushStorageService(Context context){
        storage = new LocalStorage(context, "getui_push_message");
    }
    /**
     * 是否自定义处理消息标记存取
     */
    public boolean isCustomHandleMessage(){
        return storage.readBoolean("pushMessageHandleFlag");
    }

    public synchronized void setCustomHandleMessageFlag(boolean flag){
        storage.writeBoolean("pushMessageHandleFlag",flag);
    }

}
