package com.garbelix.sdk.account.ssotoken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single sign-on token the server hands out with an access key. It is exchanged for web SSO tokens.
 */
public class GPCSSOToken {
    private final String accessKey;
    private final String token;

    public GPCSSOToken(String accessKey, String token) {
        this.accessKey = accessKey;
        this.token = token;
    }

    /**
     * data is the data object of a login or verify response; it must hold "sso_token".
     */
    public static GPCSSOToken createFormJsonForAccessKeyReponse(String accessKey, JSONObject data) throws JSONException {
        return new GPCSSOToken(accessKey, data.getString("sso_token"));
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getToken() {
        return token;
    }
}
