/*
 * Parses three optional sub-objects of the answer into immutable values. A missing sub-object
 * gives false flags and zero amounts instead of null.
 */
package com.garbelix.sdk.payment.bean;

import org.json.JSONObject;

/**
 * The server's anti-addiction answer for one purchase: which limits it would pass, and the
 * monthly and daily amounts used and remaining.
 */
public class GPCAntiAddictionResult {
    private final Restriction restriction;
    private final Quota usedQuota;
    private final Quota remainingQuota;

    /**
     * data itself must be non-null; only its sub-objects may be missing.
     */
    public GPCAntiAddictionResult(JSONObject data) {
        restriction = new Restriction(data.optJSONObject("restriction"));
        usedQuota = new Quota(data.optJSONObject("used_quota"));
        remainingQuota = new Quota(data.optJSONObject("remaining_quota"));
    }

    public Restriction getRestriction() {
        return restriction;
    }

    public Quota getUsedQuota() {
        return usedQuota;
    }

    public Quota getRemainingQuota() {
        return remainingQuota;
    }

    public static class Restriction {
        private final boolean single, monthly, daily;

        Restriction(JSONObject json) {
            // A missing object or key reads as false; optBoolean also accepts the strings "true"
            // and "false".
            single = json != null && json.optBoolean("single");
            monthly = json != null && json.optBoolean("monthly");
            daily = json != null && json.optBoolean("daily");
        }

        public boolean isSingle() {
            return single;
        }

        public boolean isMonthly() {
            return monthly;
        }

        public boolean isDaily() {
            return daily;
        }
    }

    public static class Quota {
        private final double monthly, daily;

        Quota(JSONObject json) {
            // Missing or non-numeric values become 0. For example, {"monthly": 120} gives monthly
            // 120.0 and daily 0.
            monthly = json != null ? json.optDouble("monthly", 0) : 0;
            daily = json != null ? json.optDouble("daily", 0) : 0;
        }

        public double getMonthly() {
            return monthly;
        }

        public double getDaily() {
            return daily;
        }
    }
}
