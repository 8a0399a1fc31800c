/*
 * A base guest that stores an identifier set from outside and returns it unchanged as both the
 * identifier and its readable form.
 */
package com.garbelix.sdk.account;

public class GPCGuest {
    public static final String TAG = "GPCGuest";

    protected String identifier;

    public String getIdentifier() throws Exception {
        return identifier;
    }

    public void setIdentifier(String identifier) throws Exception {
        this.identifier = identifier;
    }

    public String getReadableIdentifier() {
        return identifier;
    }
}
