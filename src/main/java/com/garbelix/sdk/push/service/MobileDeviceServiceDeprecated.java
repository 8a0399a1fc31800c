package com.garbelix.sdk.push.service;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.request.general.LegacyServiceClient;
import com.garbelix.sdk.utils.common.GPCURLHelper;

/**
 * The older way to mark a message: its own client with the gateway's full address, without the
 * SDK's modules.
 */
public class MobileDeviceServiceDeprecated {

    public interface MessageMarkingListener {
        void onMessageMarkingFinished(GPCException error);
    }

    public void markMessage(String messageId, String state, MessageMarkingListener listener) {
        new LegacyServiceClient().postRequest(GPCURLHelper.getAPIGateway() + MobileDeviceService.SET_MSG_OPENED,
                MobileDeviceService.markParams(messageId, state), null,
                MobileDeviceService.answer(MobileDeviceService.SET_MSG_OPENED, listener::onMessageMarkingFinished));
    }
}
