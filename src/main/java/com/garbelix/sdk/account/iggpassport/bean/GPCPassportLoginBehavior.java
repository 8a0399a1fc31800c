package com.garbelix.sdk.account.iggpassport.bean;

/**
 * How the passport sign-in page is shown. The browser page answers through the activity's onActivityResult.
 */
public enum GPCPassportLoginBehavior {
    GPCPassportLoginBehaviorBrowser
}
