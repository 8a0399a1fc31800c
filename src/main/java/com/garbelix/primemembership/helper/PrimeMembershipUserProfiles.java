package com.garbelix.primemembership.helper;

import org.json.JSONObject;

/**
 * The player's prime membership: its level (0 for none) and when it ends (Unix seconds).
 */
public class PrimeMembershipUserProfiles {
    private int level;
    private long expireAt;

    public static PrimeMembershipUserProfiles create(JSONObject data) {
        PrimeMembershipUserProfiles profiles = new PrimeMembershipUserProfiles();
        profiles.level = data.optInt("level");
        profiles.expireAt = data.optLong("expire_at");
        return profiles;
    }

    public int getLevel() {
        return level;
    }

    public long getExpireAt() {
        return expireAt;
    }
}
