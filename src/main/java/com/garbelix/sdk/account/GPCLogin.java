/*
 * Drives account login: restoring and revalidating a stored session, logging in or creating
 * accounts as a device guest or with a third-party profile, and checking whether an account is
 * already bound. setLoginDelegate must be called before start, which otherwise throws; the
 * delegate then receives expired sessions, both from start and from "session_has_been_expired"
 * notifications. Each server-backed method gives AccountService a callback that maps transport
 * errors through an error-code map and reads error.code from the JSON reply. It then builds a
 * GPCSession with createSessionFromJson or reports a GPCException. Email and mobile number work
 * goes to fresh connector objects.
 */
package com.garbelix.sdk.account;

import android.content.Context;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.emailauthentication.GPCAccountEmailAuthentication;
import com.garbelix.sdk.account.mobilephonenumberauthentication.GPCMobilePhoneNumberAuthentication;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.account.service.VerifyAccessKeyListener;
import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.sdk.error.GPCErrorCodeMaps;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives notification center callbacks as an Observer. The constructor is the only place in this
 * class that registers it.
 */
public class GPCLogin implements GPCNotificationCenter.Observer{
    private static final String TAG = "GPCLogin";

    /**
     * Set through the synchronized setter and read by start, notifySessionExpired and
     * onNotification. A null delegate makes start throw, and expiry notices are then dropped.
     */
    private GPCLoginDelegate loginDelegate;
    private AccountService accountService;
    private Context context;
    /**
     * In seconds: 30 × 24 × 60 × 60 = 2,592,000.
     */
    public static int ACCESS_KEY_EXPIRED_IN = 30 * 24 * 60 * 60; // 30 Days

    /**
     * Takes the account service from MiscFactory and registers for "session_has_been_expired".
     * This class never removes that observer.
     */
    public GPCLogin(Context ctx) {
        this.accountService = MiscFactory.getAccountService();
        this.context = ctx;
        ModulesManager.notificationCenter().addObserver("session_has_been_expired",this);
    }

    /**
     * The result of validateSession. err carries any failure, kickOff is true only when the stored
     * verify time has passed, and session is the original or the renewed one. validateSession
     * passes false for the third flag in every call.
     */
    public interface GPCSessionListener {
        void onSessionExpired(GPCException err, boolean kickOff, boolean ignored, GPCSession session);
    }

    public synchronized void setLoginDelegate(GPCLoginDelegate delegate) {
        this.loginDelegate = delegate;
    }

    /**
     * Called by start when a validated session comes back with a kick-off or with the third flag
     * set. Does nothing when no delegate is set.
     */
    public synchronized void notifySessionExpired(GPCSession session) {
        if (this.loginDelegate != null) {
            this.loginDelegate.onSessionExpired(session);
        }
    }

    /**
     * Only notifications whose object is a GPCSession reach the delegate. Other objects are logged
     * as errors, and with no delegate the notice is ignored. The class registers for a single
     * name, so the name is not checked here.
     */
    @Override
    public void onNotification(GPCNotification notification) {
        if (this.loginDelegate != null)
        {
            if(notification.getObject() instanceof  GPCSession){
                this.loginDelegate.onSessionExpired((GPCSession) notification.getObject());
            }else{
                LogUtils.e(TAG, "notification object is not a IGGSession!!");
            }
        }
    }

    /**
     * Asynchronous: the outcome reaches the listener or the delegate through callbacks, not
     * through a return value. A missing delegate throws here, before any session work starts.
     */
    public void start(final GPCLoginListener listener) throws Exception{
        if (this.loginDelegate == null) {
            throw new Exception("loginDelegate is null");
        }

        LogUtils.d(TAG, "Attempt to restore session from local storage");
        // If this session is valid it is revalidated. Otherwise the device bind state chooses
        // between guest login and creating a device account.
        GPCSession session = GPCSessionManager.sharedInstance().restoreAsCurrent();

        if (session.isValid()) {
            LogUtils.d(TAG, "Session fetched from local storage is valid:");
            session.dumpToLogCat();

            // A kick-off or the third flag sends the session to the delegate as expired. Every
            // other outcome, success or error, goes to the login listener with the session.
            validateSession(session, new GPCSessionListener() {
                @Override
                public void onSessionExpired(GPCException err, boolean kickoff, boolean hasLock, GPCSession session) {
                    if (!kickoff && !hasLock) {
                        listener.onLoginFinished(err, session);
                    } else {
                        notifySessionExpired(session);
                    }
                }
            });
            // The rest of start applies only when the stored session is not valid.
            return;
        }

        LogUtils.d(TAG, "Session fetched from local storage is valid. Trying to start as guest with device identifier");
        try {
           // hasBind is true only when the server returns a nonzero account id. Every error path
           // in checkDeviceHasBind reports false, so a failed check also leads to
           // createAndLoginWithDevice.
           this.checkDeviceHasBind(new GPCCheckAccountBindStateListener() {
               @Override
               public void onComplete(GPCException err, String accountId, boolean hasBind, boolean blockedByLocked) {
                   if(hasBind)
                   {
                       loginAsGuest(listener);
                   }
                   else{
                       createAndLoginWithDevice(listener);
                   }
               }
           });
       }catch(Exception ex){
           // Catches exceptions that escape the checkDeviceHasBind call and reports code 110101
           // with no session.
           LogUtils.e(TAG, "",ex);

           GPCException igge = GPCExceptionUtils.instantiatedException("110101","10", 1001);
           listener.onLoginFinished(igge, null);
       }
    }

    /**
     * Reports to the listener once, unless the listener is null, in which case the reply is only
     * logged. A transport error is converted with GUEST_LOGIN_CODE_MAP and 110201. A reply whose
     * error.code is 0 becomes a session, a nonzero code becomes 110204 wrapping that code as text,
     * and unparsable JSON becomes 110205 wrapping 5001.
     */
    public void loginAsGuest(final GPCLoginListener listener) {
        this.accountService.loginAsGuest(new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException err, String rawResponse) {
                LogUtils.d(TAG, "(access_token/guest)rawResponse:" + rawResponse);

                if (listener == null) {
                    LogUtils.w(TAG, "unset IGGLoginListener!");
                    return;
                }

                // The service must pass a non-null err; success is recognised by isOccurred
                // returning false.
                if (err.isOccurred())
                {
                    GPCException igge = GPCException.createException(err, GPCErrorCodeMaps.GUEST_LOGIN_CODE_MAP, "110201");
                    listener.onLoginFinished(igge,null);

                    return;
                }

                try {
                    JSONObject jObject = new JSONObject(rawResponse);
                    // The reply is expected as {"error":{"code":n},"data":{...}}. A missing error
                    // object or code throws JSONException and ends in the catch below.
                    int errorNo = jObject.getJSONObject("error").getInt("code");

                    if (errorNo == 0) {
                        // Missing or mistyped fields inside data also throw JSONException here and
                        // are reported as 110205.
                        GPCSession session = createSessionFromJson(jObject);

                        listener.onLoginFinished(GPCException.noneException(), session);

                    } else {
                        // For example, a server code of 3 gives 110204 with an underlying
                        // exception "3".
                        GPCException igge = GPCException.exception("110204", "20")
                                .underlyingException(GPCException.exception("" + errorNo));

                        listener.onLoginFinished(igge, null);
                    }

                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);

                    GPCException igge = GPCException.exception("110205", "10")
                            .underlyingException(GPCException.exception("5001"));

                    listener.onLoginFinished(igge, null);
                }
            }
        });
    }


    /**
     * Same flow as loginAsGuest for a third-party profile, with THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP
     * and codes 110401, 110404 and 110405.
     */
    public void loginWithThirdPartyAccount(final GPCThirdPartyAuthorizationProfile tpProfile, final GPCLoginListener listener) {
        this.accountService.loginWithThirdPartyAccount(tpProfile,new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException err, String rawResponse) {
                LogUtils.d(TAG, "(access_token/platform)rawResponse:" + rawResponse);

                if (listener == null) {
                    LogUtils.w(TAG, "unset IGGLoginListener!");
                    return;
                }

                if (err.isOccurred())
                {
                    GPCException igge = GPCException.createException(err, GPCErrorCodeMaps.THIRD_PARTY_ACCOUNT_LOGIN_CODE_MAP, "110401");
                    listener.onLoginFinished(igge, null);
                    return;
                }

                try {
                    JSONObject jObject = new JSONObject(rawResponse);
                    int errorNo = jObject.getJSONObject("error").getInt("code");

                    if (errorNo == 0) {
                        GPCSession session = createSessionFromJson(jObject);

                        listener.onLoginFinished(GPCException.noneException(), session);

                    } else {
                        GPCException igge = GPCException.exception("110404", "20")
                                .underlyingException(GPCException.exception("" + errorNo));

                        listener.onLoginFinished(igge, null);
                    }

                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);

                    GPCException igge = GPCException.exception("110405", "10")
                            .underlyingException(GPCException.exception("5001"));

                    listener.onLoginFinished(igge, null);
                }
            }
        });
    }

    /**
     * Each call builds a new GPCMobilePhoneNumberAuthentication, so this class keeps no mobile
     * login state between calls.
     */
    private void loginWithMobilePhoneNumber(String mobileNumber, String validateCode, final GPCLoginListener listener) {
        GPCMobilePhoneNumberAuthentication mobilePhoneNumberConnector = new GPCMobilePhoneNumberAuthentication();
        mobilePhoneNumberConnector.loginWithMobilePhoneNumber(mobileNumber, validateCode, listener);
    }

    /**
     * Passes the number and code to createAndLoginWithMobilePhoneNumber on a fresh connector
     * instance.
     */
    private void createAndLoginWithMobilePhoneNumber(String mobileNumber, String validateCode, final GPCLoginListener listener) {
        GPCMobilePhoneNumberAuthentication mobilePhoneNumberConnector = new GPCMobilePhoneNumberAuthentication();
        mobilePhoneNumberConnector.createAndLoginWithMobilePhoneNumber(mobileNumber, validateCode, listener);
    }

    /**
     * Builds a fresh email connector with the context given to the constructor; the result arrives
     * through the listener.
     */
    public void loginWithEmail(String email,String password, final GPCLoginListener listener) {
        GPCAccountEmailAuthentication accountEmailConnector = new GPCAccountEmailAuthentication(this.context);
        accountEmailConnector.loginWithEmail(email,password, listener);
    }

    /**
     * Same flow as loginAsGuest, with CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP and codes 110901,
     * 110904 and 110905. start calls it when the device is not bound.
     */
    public void createAndLoginWithDevice(final GPCLoginListener listener) {
        this.accountService.createAndLoginWithDevice(new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException err, String rawResponse) {
                LogUtils.d(TAG, "(member/guest)rawResponse:" + rawResponse);

                if (listener == null) {
                    LogUtils.w(TAG, "unset IGGLoginListener!");
                    return;
                }

                if (err.isOccurred())
                {
                    GPCException igge = GPCException.createException(err, GPCErrorCodeMaps.CREATE_AND_LOGIN_WITH_DEVICE_CODE_MAP, "110901");
                    listener.onLoginFinished(igge, null);

                    return;
                }

                try {
                    JSONObject jObject = new JSONObject(rawResponse);
                    int errorNo = jObject.getJSONObject("error").getInt("code");
                    if (errorNo == 0) {
                        GPCSession session = createSessionFromJson(jObject);

                        listener.onLoginFinished(GPCException.noneException(), session);

                    } else {
                        GPCException igge = GPCException.exception("110904", "20")
                                .underlyingException(GPCException.exception("" + errorNo));

                        listener.onLoginFinished(igge, null);
                    }

                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);

                    GPCException igge = GPCException.exception("110905", "10")
                            .underlyingException(GPCException.exception("5001"));

                    listener.onLoginFinished(igge, null);
                }
            }
        });
    }

    /**
     * Same flow as loginAsGuest for creating an account from a third-party profile, with
     * CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP and codes 111201, 111204 and 111205.
     */
    public void createAndLoginWithThirdPartyAuthorization(GPCThirdPartyAuthorizationProfile tpProfile, final GPCLoginListener listener) {
        this.accountService.createAndLoginWithThirdPartyAuthorization(tpProfile, new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException err, String rawResponse) {
                LogUtils.d(TAG, "(member/platform)rawResponse:" + rawResponse);

                if (listener == null) {
                    LogUtils.w(TAG, "unset IGGLoginListener!");
                    return;
                }


                if (err.isOccurred())
                {
                    GPCException igge = GPCException.createException(err, GPCErrorCodeMaps.CREATE_AND_LOGIN_WITH_THIRDPARTY_CODE_MAP, "111201");
                    listener.onLoginFinished(igge, null);
                    return;
                }

                try {
                    JSONObject jObject = new JSONObject(rawResponse);
                    int errorNo = jObject.getJSONObject("error").getInt("code");

                    if (errorNo == 0) {
                        GPCSession session = createSessionFromJson(jObject);

                        listener.onLoginFinished(GPCException.noneException(), session);

                    } else {
                        GPCException igge = GPCException.exception("111204", "20")
                                .underlyingException(GPCException.exception("" + errorNo));

                        listener.onLoginFinished(igge, null);
                    }

                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);

                    GPCException igge = GPCException.exception("111205", "10")
                            .underlyingException(GPCException.exception("5001"));

                    listener.onLoginFinished(igge, null);
                }
            }
        });
    }

    /**
     * Hands the email and password to a fresh email connector; nothing is checked here.
     */
    public void createAndLoginWithEmail(String email,String password, final GPCLoginListener listener) {
        GPCAccountEmailAuthentication accountEmailConnector = new GPCAccountEmailAuthentication(this.context);
        accountEmailConnector.createAndLoginWithEmail(email, password, listener);
    }

    /**
     * Passes the new email, validation code and password to a fresh email connector.
     */
    public void createAndLoginWithNewEmail(String newEmail,String validateCode,String password, final GPCLoginListener listener) {
        GPCAccountEmailAuthentication accountEmailConnector = new GPCAccountEmailAuthentication(this.context);
        accountEmailConnector.createAndLoginWithNewEmail(newEmail,validateCode,password,listener);
    }

    /**
     * Builds a session from a login reply. It needs data.iggid, data.access_token and
     * data.token_info with type, lifecycle and key, and any missing field throws JSONException to
     * the caller, which reports it. The token_info key string becomes the session's verify time,
     * and the login type is looked up from the type name.
     */
    public static GPCSession createSessionFromJson(JSONObject jObject) throws JSONException {
        JSONObject dataObj = jObject.getJSONObject("data");
        String accountId = dataObj.getString("iggid");

        String accessKey = dataObj.getString("access_token");
        JSONObject tokenInfoObj = dataObj.getJSONObject("token_info");
        String id_from_type = tokenInfoObj.getString("type");
        // lifecycle is in seconds: a lifecycle of 3600 read at time t gives an expiry of t +
        // 3,600,000 ms, later stored as a decimal string.
        long accessKeyValidTime = System.currentTimeMillis() + dataObj.getJSONObject("token_info").getLong("lifecycle") * 1000;
        String timeToVerifyAccesskey = tokenInfoObj.getString("key");

        // The SSO token is built from the new access key and the whole data object.
        GPCSSOToken ssoToken = GPCSSOToken.createFormJsonForAccessKeyReponse(accessKey, dataObj);
        boolean has_binded=true;                //如果登录成功，则一定是已经绑定的。
        String thirdPlatformAccessKey=null;     //因为没有第三方登录 所以为null
        // The notification is posted before quickCreate runs, so observers see it before the
        // session is returned to the caller.
        GPCNotification notification=new GPCNotification("new_user_login");
        ModulesManager.notificationCenter().postNotification(notification);
        return GPCSessionManager.sharedInstance().quickCreate(GPCSDKConstant.GPCLoginType.getInstanceFromTypeName(id_from_type), accountId, accessKey, has_binded, ""+accessKeyValidTime,thirdPlatformAccessKey,timeToVerifyAccesskey, ssoToken);
    }

    /**
     * accountId is the server id as text, or null on failure. Every call in this class passes
     * false for blockedByLocked.
     */
    public interface GPCCheckAccountBindStateListener {
        void onComplete(GPCException err, String accountId, boolean hasBind, boolean blockedByLocked);
    }

    /**
     * Asks the server whether this device is bound and reports hasBind with the id. Errors follow
     * the loginAsGuest pattern: CHECK_DEVICE_BIND_STATE_CODE_MAP with 110601, then 110604 and
     * 110605. Every failure reports a null id and false.
     */
    public void checkDeviceHasBind(final GPCCheckAccountBindStateListener listener) {
        this.accountService.checkDeviceHasBind(new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException err, String rawResponse) {
                LogUtils.d(TAG, "(binding/guest)rawResponse:" + rawResponse);

                if (listener == null) {
                    LogUtils.w(TAG, "unset IGGCheckAccountBindStateListener!");
                    return;
                }

                if (err.isOccurred())
                {
                    GPCException igge = GPCException.createException(err, GPCErrorCodeMaps.CHECK_DEVICE_BIND_STATE_CODE_MAP, "110601");
                    listener.onComplete(igge, null, false,false);
                    return;
                }


                try {
                    JSONObject jObject = new JSONObject(rawResponse);
                    int errorNo = jObject.getJSONObject("error").getInt("code");

                    if (errorNo == 0) {
                        // Here iggid is read as a number. An id of 0 means unbound, so the
                        // listener gets "0" with hasBind false, while 12345 gives "12345" and
                        // true.
                        long accountId = jObject.getJSONObject("data").getLong("iggid");
                        boolean hasBinded = accountId != 0;

                        listener.onComplete(GPCException.noneException(), "" + accountId, hasBinded,false);
                    } else {
                        GPCException igge = GPCException.exception("110604", "20")
                                .underlyingException(GPCException.exception("" + errorNo));

                        listener.onComplete(igge, null, false,false);
                    }

                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);

                    GPCException igge = GPCException.exception("110605", "10")
                            .underlyingException(GPCException.exception("5001"));

                    listener.onComplete(igge, null, false,false);
                }
            }
        });
    }

    /**
     * Same as checkDeviceHasBind but for a third-party profile, with
     * CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP and codes 110501, 110504 and 110505.
     */
    public void checkThirdPartyAccountHasBind(final GPCThirdPartyAuthorizationProfile tpProfile, final GPCCheckAccountBindStateListener listener) {
        this.accountService.checkThirdPartyAccountHasBind(tpProfile, new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException err, String rawResponse) {
                LogUtils.d(TAG, "(binding/platform)rawResponse:" + rawResponse);

                if (listener == null) {
                    LogUtils.w(TAG, "unset IGGCheckAccountBindStateListener!");
                    return;
                }

                if (err.isOccurred())
                {
                    GPCException igge = GPCException.createException(err, GPCErrorCodeMaps.CHECK_THIRDPARTY_ACCOUNT_BIND_STATE_CODE_MAP, "110501");
                    listener.onComplete(igge, null, false,false);
                    return;
                }
                try {
                    JSONObject jObject = new JSONObject(rawResponse);
                    int errorNo = jObject.getJSONObject("error").getInt("code");

                    if (errorNo == 0) {
                        long accountId = jObject.getJSONObject("data").getLong("iggid");
                        boolean hasBinded = accountId != 0;

                        listener.onComplete(GPCException.noneException(), "" + accountId, hasBinded,false);
                    } else {
                        GPCException igge = GPCException.exception("110504", "20")
                                .underlyingException(GPCException.exception("" + errorNo));

                        listener.onComplete(igge, null, false,false);
                    }

                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);

                    GPCException igge = GPCException.exception("110505", "10")
                            .underlyingException(GPCException.exception("5001"));

                    listener.onComplete(igge, null, false,false);
                }
            }
        });
    }

    /**
     * Hands the email bind check to a fresh email connector built with the stored context.
     */
    public void checkEmailHasBind(String email, final GPCCheckAccountBindStateListener listener) {
        GPCAccountEmailAuthentication accountEmailConnector = new GPCAccountEmailAuthentication(this.context);
        accountEmailConnector.checkEmailHasBind(email, listener);
    }

    private void checkMobilePhoneNumberHasBind(String mobileNumber, final GPCCheckAccountBindStateListener listener) {
        GPCMobilePhoneNumberAuthentication mobilePhoneNumberConnector = new GPCMobilePhoneNumberAuthentication();
        mobilePhoneNumberConnector.checkMobilePhoneNumberHasBind(mobileNumber, listener);
    }

    /**
     * Callback for the mobile number change check; its values come from the mobile phone
     * connector.
     */
    public interface GPCCheckAllowChangeMobilePhoneNumberListener
    {
        void onComplete(GPCException igg, long extendCode,boolean allowUseThisPhone,long accountId);
    }

    /**
     * Passes the listener straight to a fresh mobile phone connector; no argument identifies the
     * account here.
     */
    private void checkAllowChangeMobilePhoneNumberBind(final GPCCheckAllowChangeMobilePhoneNumberListener listener)
    {
        GPCMobilePhoneNumberAuthentication mobilePhoneNumberConnector = new GPCMobilePhoneNumberAuthentication();
        mobilePhoneNumberConnector.checkAllowChangeMobilePhoneNumberBind(listener);
    }

    // Checks the stored session's expiry and, when needed, verifies the access key with the server to renew it.
    private void validateSession(final GPCSession session, final GPCSessionListener listener) {
        if (session.isValid()) {
            LogUtils.d(TAG, "Session fetched from local storage is valid:");
            session.dumpToLogCat();

            // Both values are compared with equals, so they must be non-null. An empty
            // timeToVerify means no verify time is stored.
            String timeToVerify = session.getTimeToVerify();
            final String accessKey = session.getAccesskey();

            try {
                // Set to "1" when the access key must be checked with the server. That check runs
                // after the branches below.
                String needVerifyAccesskey = "0";

                if (!timeToVerify.equals("")) {
                    Date now = new Date();
                    // The verify time must have the shape "yyyy-MM-dd HH:mm:ss" and is read in the
                    // default time zone. Any other shape throws ParseException.
                    Date sessionLimitDate = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).parse(timeToVerify);

                    LogUtils.d(TAG,now.getTime()+"=>"+sessionLimitDate.getTime());
                    LogUtils.d(TAG,(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)).format(now)+"=>" + timeToVerify);

                    // At or past the verify time, the session is kicked off with 111906 wrapping
                    // 7000, and start sends it to the delegate.
                    if (now.getTime() >= sessionLimitDate.getTime()) {
                        LogUtils.d(TAG, "The current time is greater than the period of time");

                        GPCException exception = GPCException.exception("111906", "10").underlyingException(GPCException.exception("7000"));
                        listener.onSessionExpired(exception, true,false, session);
                        return;
                    }
                    // Before that time, the session manager decides from the current time whether
                    // to renew now or keep the session as it is.
                    if (GPCSessionManager.sharedInstance().shouldRefreshSession(now)) {
                        needVerifyAccesskey = "1";
                    } else {
                        LogUtils.d(TAG, "Local seesion normal, not expired");
                        listener.onSessionExpired(GPCException.noneException(), false,false, session);
                    }

                } else {
                    // With no verify time, a stored access key is still checked with the server.
                    // With neither, the session is reported unchanged with no error.
                    if (!accessKey.equals("")) {
                        LogUtils.d(TAG, "Local effective time is empty, Session accessKey is not empty");
                        needVerifyAccesskey = "1";
                    } else {
                        LogUtils.d(TAG, "No Local seesion");
                        listener.onSessionExpired(GPCException.noneException(), false, false,session);
                    }
                }

                if (needVerifyAccesskey.equals("1")) {
                    LogUtils.d(TAG,"续期");
                    // The callback fires later, after validateSession has returned; nothing else
                    // in this method waits for it.
                    accountService.requestVerifyAccessKey(session.getAccesskey(), new VerifyAccessKeyListener() {
                        @Override
                        public void onComplete(GPCException err, boolean valid, String rawResponse) {
                            if (!err.isOccurred() && valid) {
                                JSONObject dataObj;
                                try {
                                    // This reply is read flat, with iggid, lifecycle and
                                    // access_token at the top level, not under data and token_info
                                    // as in createSessionFromJson.
                                    dataObj = new JSONObject(rawResponse);
                                    final String accountId = dataObj.getString("iggid");
                                    // As in createSessionFromJson, lifecycle seconds become an
                                    // absolute time in ms; for example, 7200 gives now +
                                    // 7,200,000.
                                    final long accessKeyValidTime = System.currentTimeMillis() + dataObj.getLong("lifecycle") * 1000;
                                    String newAccessKey=accessKey;
                                    // isNull is true both for a missing key and for a JSON null,
                                    // and in either case the old access key is kept.
                                    if (dataObj.isNull("access_token")) {
                                        LogUtils.d(TAG, "new AccessKey is null.");
                                    }else{
                                        newAccessKey = dataObj.getString("access_token");
                                    }
                                    GPCSSOToken ssoToken = GPCSSOToken.createFormJsonForAccessKeyReponse(newAccessKey, dataObj);
                                    // The new session keeps the old login type, bind flag,
                                    // third-party key and verify time. Only the account id, key,
                                    // expiry and SSO token come from the response.
                                    GPCSession newSession = GPCSessionManager.sharedInstance().quickCreate(session.getLoginType(), accountId, newAccessKey, session.isHasBind(), ""+accessKeyValidTime,session.getThirdPlatformAccessKey(), session.getTimeToVerify(), ssoToken);

                                    LogUtils.d(TAG,"after  accesskey expirtion time have updated,Session fetched from local storage is valid:");
                                    session.dumpToLogCat();
                                    listener.onSessionExpired(GPCException.noneException(), false, false, newSession);
                                } catch (JSONException e) {
                                    LogUtils.e(TAG, "", e);
                                    // A malformed renewal reply returns the old session with
                                    // 111905 wrapping 5001 and no kick-off.
                                    listener.onSessionExpired(GPCException.exception("111905", "10").underlyingException(GPCException.exception("5001")), false, false, session);
                                }
                            } else {
                                // Covers both transport errors and an invalid key. Both come as an
                                // occurred error, and kickoff stays false, so start() hands the
                                // error to the login listener.
                                LogUtils.e(TAG, " Because the network can not connect, accesskey could not be verified");
                                listener.onSessionExpired(err, false, false, session);
                            }

                        }
                    });
                }
            } catch (ParseException e) {
                // An unparsable verify time takes the same path as a malformed renewal reply:
                // 111905 with the old session.
                LogUtils.e(TAG, "", e);
                listener.onSessionExpired(GPCException.exception("111905", "10").underlyingException(GPCException.exception("5001")), false, false, session);
            }

        } else {
            // An invalid session is returned as is, with no error and no kick-off. start calls
            // this method only after its own isValid check.
            listener.onSessionExpired(GPCException.noneException(), false, false,session);
        }
    }

}
