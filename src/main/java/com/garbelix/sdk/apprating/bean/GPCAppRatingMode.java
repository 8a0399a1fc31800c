package com.garbelix.sdk.apprating.bean;

/**
 * How the game asks for a rating; the app config's app_rating_status holds the value.
 */
public enum GPCAppRatingMode {
    Disabled(0), Standard(1), Minimized(2);

    private final int value;

    GPCAppRatingMode(int value) {
        this.value = value;
    }

    /**
     * Throws for a value that names no mode.
     */
    public static GPCAppRatingMode getByValue(int value) {
        for (GPCAppRatingMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        throw new IllegalArgumentException("No app rating mode " + value);
    }
}
