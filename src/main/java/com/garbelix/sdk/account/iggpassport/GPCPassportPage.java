package com.garbelix.sdk.account.iggpassport;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;

/**
 * The passport's sign-in page, opened in the browser; it answers through the activity's onActivityResult
 * with the passport's authorization token (extra "token").
 */
public class GPCPassportPage {
    public static final String ACTION_SIGN_IN = "com.garbelix.sdk.passport.SIGN_IN";

    public static void open(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN).setPackage(activity.getPackageName()), requestCode);
    }

    /**
     * null when the player left the page without signing in.
     */
    public static GPCThirdPartyAuthorizationProfile profileFrom(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("token") == null) {
            return null;
        }
        return new GPCThirdPartyAuthorizationProfile(
                GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSDKConstant.GPCLoginType.IGG_PASSPORT), data.getStringExtra("token"));
    }
}
