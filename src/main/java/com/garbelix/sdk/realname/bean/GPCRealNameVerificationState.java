/*
 * Verification states of a player, each carrying a fixed integer that getValue returns, from 0 to
 * 5 in declaration order.
 */
package com.garbelix.sdk.realname.bean;

public enum GPCRealNameVerificationState {
    GPCRealNameVerificationUnknown(0),
    GPCRealNameVerificationUnauthorized(1),
    GPCRealNameVerificationSumbitted(2),
    GPCRealNameVerificationAuthorized(3),
    GPCRealNameVerificationDenied(4),
    GPCRealNameVerificationExempted(5);

    private final int value;

    GPCRealNameVerificationState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
