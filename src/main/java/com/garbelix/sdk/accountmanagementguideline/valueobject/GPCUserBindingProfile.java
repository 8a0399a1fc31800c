package com.garbelix.sdk.accountmanagementguideline.valueobject;

/**
 * One way into the account: its login type value, its key (the guest device id, the passport's user id)
 * and a name to show.
 */
public class GPCUserBindingProfile {
    private final String type;
    private final String key;
    private final String displayName;

    public GPCUserBindingProfile(String type, String key, String displayName) {
        this.type = type;
        this.key = key;
        this.displayName = displayName;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return type + ":" + displayName;
    }
}
