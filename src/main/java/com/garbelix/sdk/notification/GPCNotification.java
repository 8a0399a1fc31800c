package com.garbelix.sdk.notification;

/**
 * A named event with an optional object, posted through GPCNotificationCenter.
 */
public class GPCNotification {

    private final String name;
    private final Object object;

    public GPCNotification(String name) {
        this(name, null);
    }

    public GPCNotification(String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }
}
