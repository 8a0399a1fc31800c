/*
 * Holds one login's account fields and requests web SSO tokens for it. The package-private
 * constructor turns null strings into "", except the third-party key. Validity therefore comes
 * down to a login type plus a non-empty id and access key. requestSSOTokenForWeb checks that
 * validity and that an SSO token is present, then passes the request to the account service from
 * MiscFactory.
 */
package com.garbelix.sdk.account;

import android.text.TextUtils;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;

/**
 * One login of one account: its access key, when the key must be renewed (accessKeyValidTime, ms) and
 * when the session must be verified again ("yyyy-MM-dd HH:mm:ss", "" for none). Created by GPCSessionManager.
 */
public class GPCSession {
    private static final String TAG = "GPCSession";

    private GPCSDKConstant.GPCLoginType loginType;
    private String iggId;
    private String accesskey;
    private boolean hasBind;
    private String accessKeyValidTime;
    private String thirdPlatformAccessKey;
    private String timeToVerify;
    private GPCSSOToken ssoToken;

    public interface GPCRequestSSOTokenForWebListener {
        void onComplete(GPCException exception, String token);
    }

    GPCSession(GPCSDKConstant.GPCLoginType loginType, String iggId, String accesskey, boolean hasBind,
               String accessKeyValidTime, String thirdPlatformAccessKey, String timeToVerify, GPCSSOToken ssoToken) {
        this.loginType = loginType;
        // Null ids and keys become "", so isValid and callers can test for emptiness without null
        // checks.
        this.iggId = iggId == null ? "" : iggId;
        this.accesskey = accesskey == null ? "" : accesskey;
        this.hasBind = hasBind;
        this.accessKeyValidTime = accessKeyValidTime == null ? "" : accessKeyValidTime;
        // Kept as given, so this field may be null.
        this.thirdPlatformAccessKey = thirdPlatformAccessKey;
        this.timeToVerify = timeToVerify == null ? "" : timeToVerify;
        this.ssoToken = ssoToken;
    }

    public boolean isValid() {
        // hasBind and the time fields play no part here. For example, a GUEST session with id "1"
        // and an empty access key is invalid.
        return loginType != null && !TextUtils.isEmpty(iggId) && !TextUtils.isEmpty(accesskey);
    }

    /**
     * Asks the server for a web SSO token for the consumer named by tag. A session the server no longer
     * accepts is posted as "session_has_been_expired".
     */
    public void requestSSOTokenForWeb(String tag, final GPCRequestSSOTokenForWebListener listener) {
        // An invalid session, or one with no SSO token, gets an error and "" at once on the
        // calling thread, and no request is made.
        if (!isValid() || ssoToken == null) {
            listener.onComplete(GPCException.exception("111706", "10"), "");
            return;
        }
        // The listener is passed straight to the account service, which is the one that answers
        // it.
        MiscFactory.getAccountService().requestSSOTokenForWeb(this, tag, listener);
    }

    public void dumpToLogCat() {
        // The access key, the third-party key and the SSO token are left out of the line.
        LogUtils.d(TAG, "iggId:" + iggId + " loginType:" + loginType + " hasBind:" + hasBind
                + " accessKeyValidTime:" + accessKeyValidTime + " timeToVerify:" + timeToVerify);
    }

    public GPCSDKConstant.GPCLoginType getLoginType() {
        return loginType;
    }

    public String getIGGId() {
        return iggId;
    }

    public String getAccesskey() {
        return accesskey;
    }

    public boolean isHasBind() {
        return hasBind;
    }

    public String getAccessKeyValidTime() {
        return accessKeyValidTime;
    }

    public String getThirdPlatformAccessKey() {
        return thirdPlatformAccessKey;
    }

    public String getTimeToVerify() {
        return timeToVerify;
    }

    public GPCSSOToken getSSOToken() {
        return ssoToken;
    }
}
