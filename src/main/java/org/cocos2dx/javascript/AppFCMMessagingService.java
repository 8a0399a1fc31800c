/*
 * Supplies the FCM service base with the game's push handler, a new AppPushMessageHandler on every
 * call.
 */
package org.cocos2dx.javascript;

import com.garbelix.sdk.push.GPCFCMMessagingService;
import com.garbelix.sdk.push.GPCPushMessageHandler;

/**
 * Receives the game's FCM messages.
 */
public class AppFCMMessagingService extends GPCFCMMessagingService {
    @Override
    public GPCPushMessageHandler getGPCPushMessageHandler() {
        return new AppPushMessageHandler(this);
    }
}
