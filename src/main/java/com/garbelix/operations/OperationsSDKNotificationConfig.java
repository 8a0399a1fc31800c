package com.garbelix.operations;

/**
 * The game's look of the system notifications the modules show: icons and the activity a tap opens.
 */
public class OperationsSDKNotificationConfig {
    private final int smallIcon;
    private final int largeIcon;
    private final String launchActivityName;

    public OperationsSDKNotificationConfig(int smallIcon, int largeIcon, String launchActivityName) {
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.launchActivityName = launchActivityName;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public String getLaunchActivityName() {
        return launchActivityName;
    }
}
