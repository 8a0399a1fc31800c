/*
 * Pairs a verification result with the MD5 of the access key it was saved for and a backup
 * timestamp, and converts the pair to and from a JSON string. toJson and fromJson must use the
 * same keys, and the state is written as its int value and mapped back to an enum constant.
 * isValidFor decides whether a restored backup may be reused. It needs a set result, because it
 * reads the result's duration and expiry directly.
 */
package com.garbelix.sdk.realname.helper;

import android.text.TextUtils;

import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationState;
import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameVerificationResultBackup {

    private static final String TAG = "RealNameVerificationResultBackup";
    /**
     * Saved and restored as "backupsTimeStamp" but not used by isValidFor.
     */
    private long backupsTimeStamp;
    private GPCRealNameVerificationResult result;
    private String accessKeyMD5;

    public long getBackupsTimeStamp() {
        return backupsTimeStamp;
    }

    public void setBackupsTimeStamp(long backupsTimeStamp) {
        this.backupsTimeStamp = backupsTimeStamp;
    }

    public GPCRealNameVerificationResult getResult() {
        return result;
    }

    public void setResult(GPCRealNameVerificationResult result) {
        this.result = result;
    }

    public String getAccessKeyMD5() {
        return accessKeyMD5;
    }

    public void setAccessKeyMD5(String accessKeyMD5) {
        this.accessKeyMD5 = accessKeyMD5;
    }

    /**
     * All three conditions must hold: a nonzero duration, an expiry later than now and a matching
     * key hash. For example, expiresAt 100 becomes 100000 ms, so a current time of 99000 gives
     * -1000 and the backup is valid, while 100000 gives 0 and it is not. TextUtils.equals counts
     * two nulls as equal.
     */
    public boolean isValidFor(String currentAccessKeyMD5) {
        //必需在有效期内
        LogUtils.i(TAG, "Duration:" + this.result.getDuration());
        LogUtils.i(TAG, "current TimeMillis:" + System.currentTimeMillis());
        LogUtils.i(TAG, "ExpiresAt:" + this.result.getExpiresAt());
        LogUtils.i(TAG, "currentAccessKeyMD5:" + currentAccessKeyMD5);
        LogUtils.i(TAG, "cache accessKeyMD5:" + this.accessKeyMD5);

        return (0 != this.result.getDuration()
                && (System.currentTimeMillis() - this.result.getExpiresAt() * 1000 < 0)
                && TextUtils.equals(currentAccessKeyMD5, this.accessKeyMD5));
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null state throws NullPointerException here, which is not caught; a JSONException
            // is logged and yields an empty string instead.
            jsonObject.put("state", this.result.getState().getValue());
            jsonObject.put("pi", this.result.getPi());
            jsonObject.put("juvenilesLevel", this.result.getJuvenilesLevel());
            // Holiday is not written, so fromJson always restores it as false.
            jsonObject.put("isMinor", this.result.isMinor());
            jsonObject.put("duration", this.result.getDuration());
            jsonObject.put("expires_at", this.result.getExpiresAt());
            jsonObject.put("accesskey_md5", this.accessKeyMD5);
            jsonObject.put("backupsTimeStamp", this.backupsTimeStamp);
            return jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return "";

    }

    /**
     * Returns null when the text is not valid JSON or any required key is missing or of the wrong
     * type, so callers must check for null.
     */
    public static RealNameVerificationResultBackup fromJson(String json) {
        try {
            GPCRealNameVerificationResult verificationResult = new GPCRealNameVerificationResult();
            JSONObject jsonObject = new JSONObject(json);
            int state = jsonObject.getInt("state");

            if (state == GPCRealNameVerificationState.GPCRealNameVerificationSumbitted.getValue()) {
                verificationResult.setState(GPCRealNameVerificationState.GPCRealNameVerificationSumbitted);
            } else if (state == GPCRealNameVerificationState.GPCRealNameVerificationAuthorized.getValue()) {
                verificationResult.setState(GPCRealNameVerificationState.GPCRealNameVerificationAuthorized);
            } else if (state == GPCRealNameVerificationState.GPCRealNameVerificationDenied.getValue()) {
                verificationResult.setState(GPCRealNameVerificationState.GPCRealNameVerificationDenied);
            } else if (state == GPCRealNameVerificationState.GPCRealNameVerificationUnauthorized.getValue()) {
                verificationResult.setState(GPCRealNameVerificationState.GPCRealNameVerificationUnauthorized);
            } else if (state == GPCRealNameVerificationState.GPCRealNameVerificationExempted.getValue()) {
                verificationResult.setState(GPCRealNameVerificationState.GPCRealNameVerificationExempted);
            } else if (state == GPCRealNameVerificationState.GPCRealNameVerificationUnknown.getValue()) {
                verificationResult.setState(GPCRealNameVerificationState.GPCRealNameVerificationUnknown);
            } else {
                verificationResult.setState(GPCRealNameVerificationState.GPCRealNameVerificationUnknown);
            }

            verificationResult.setJuvenilesLevel(jsonObject.getInt("juvenilesLevel"));
            verificationResult.setPi(jsonObject.getString("pi"));
            verificationResult.setMinor(jsonObject.getBoolean("isMinor"));
            verificationResult.setDuration(jsonObject.getLong("duration"));
            verificationResult.setExpiresAt(jsonObject.getLong("expires_at"));
            verificationResult.setHoliday(false);

            RealNameVerificationResultBackup backup = new RealNameVerificationResultBackup();
            backup.result = verificationResult;
            backup.backupsTimeStamp = jsonObject.getLong("backupsTimeStamp");
            // A key hash written as null by toJson makes getString throw here, so such a backup is
            // read back as null.
            backup.accessKeyMD5 = jsonObject.getString("accesskey_md5");

            return backup;
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
    }
}
