/*
 * A plain mutable holder pairing a user id with its token string. Both start null, and the setters
 * do no checks.
 */
package com.garbelix.sdk.account;

public class GPCFaceBookPlatformAccessToken {
    private String userID;
    private String tokenString;
    public String getUserID()
    {
        return this.userID;
    }
    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getTokenString()
    {
        return this.tokenString;
    }

    public void setTokenString(String tokenString)
    {
        this.tokenString = tokenString;
    }
}
