// Stand-in for QuickSDK's QuickSDK: holds the game's pay notifier.
package com.quicksdk;

import com.quicksdk.notifier.PayNotifier;

public class QuickSDK {
    private static final QuickSDK INSTANCE = new QuickSDK();
    PayNotifier payNotifier;

    public static QuickSDK getInstance() {
        return INSTANCE;
    }

    public QuickSDK setPayNotifier(PayNotifier notifier) {
        payNotifier = notifier;
        return this;
    }
}
