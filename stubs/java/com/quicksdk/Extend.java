// Stand-in for QuickSDK's Extend: the channel this build is packed for.
package com.quicksdk;

public class Extend {
    private static final Extend INSTANCE = new Extend();

    public static Extend getInstance() {
        return INSTANCE;
    }

    /** 0: the official channel, where no store sub-channel is packed in. */
    public int getChannelType() {
        return 0;
    }
}
