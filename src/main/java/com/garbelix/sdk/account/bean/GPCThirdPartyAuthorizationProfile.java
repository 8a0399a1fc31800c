package com.garbelix.sdk.account.bean;

/**
 * What a third-party sign-in (e.g. the passport) hands over: its login type value and the
 * authorization token it issued.
 */
public class GPCThirdPartyAuthorizationProfile {
    private final String type;
    private final String token;

    public GPCThirdPartyAuthorizationProfile(String type, String token) {
        this.type = type;
        this.token = token;
    }

    public String getType() {
        return type;
    }

    public String getToken() {
        return token;
    }
}
