package com.garbelix.sdk.payment.bean;

import java.io.Serializable;
import java.util.Locale;

/**
 * The game's spending limits for one purchase, a month and a day, in the purchase's currency.
 * A monthly limit of -1 allows no purchase, 0 sets no limit.
 */
public class GPCPurchaseRestriction implements Serializable {
    private final double single;
    private final double monthly;
    private final double daily;
    private final Text text;

    public GPCPurchaseRestriction(double single, double monthly, double daily, Text text) {
        this.single = single;
        this.monthly = monthly;
        this.daily = daily;
        this.text = text;
    }

    public double getSingle() {
        return single;
    }

    public double getMonthly() {
        return monthly;
    }

    public double getDaily() {
        return daily;
    }

    public Text getText() {
        return text;
    }

    /**
     * What the player is told when a limit is met.
     */
    public static class Text implements Serializable {
        private final String restricted;
        private final String restrictedOf;

        /**
         * @param restrictedOf a format with one %s, which takes the amount already spent
         */
        public Text(String restricted, String restrictedOf) {
            this.restricted = restricted;
            this.restrictedOf = restrictedOf;
        }

        public String restrcied() {
            return restricted;
        }

        public String restrciedOf(double usedQuote) {
            return String.format(Locale.US, restrictedOf, String.format(Locale.US, "%.2f", usedQuote));
        }
    }
}
