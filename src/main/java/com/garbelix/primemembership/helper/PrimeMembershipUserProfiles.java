/*
 * Reads a player's prime membership profile from a JSON object.
 */
package com.garbelix.primemembership.helper;

import org.json.JSONObject;

/**
 * The player's prime membership: its level (0 for none).
 */
public class PrimeMembershipUserProfiles {
    private int level;

    public static PrimeMembershipUserProfiles create(JSONObject data) {
        PrimeMembershipUserProfiles profiles = new PrimeMembershipUserProfiles();
        // optInt gives 0 when "level" is missing or not a number, so an absent level reads as no
        // membership.
        profiles.level = data.optInt("level");
        return profiles;
    }

    public int getLevel() {
        return level;
    }
}
