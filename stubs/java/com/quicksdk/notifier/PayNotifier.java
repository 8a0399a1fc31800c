// Stand-in for QuickSDK's PayNotifier.
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String channelOrderId, String cpOrderId, String extra);

    void onCancel(String cpOrderId);

    void onFailed(String cpOrderId, String message, String trace);
}
