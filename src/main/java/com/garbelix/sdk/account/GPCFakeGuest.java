/*
 * A guest built from a validated domain and subject. Its identifier is a lower-cased MD5 of the
 * domain, subject, device id and current time. The constructor runs both setters, so invalid input
 * throws before any instance exists. The first getIdentifier call computes the hash and caches it
 * in the inherited identifier field. setIdentifier only logs a warning, so that cached value is
 * never replaced through it.
 */
package com.garbelix.sdk.account;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GPCFakeGuest extends GPCGuest {
    public static final String TAG = "GPCFakeGuest";

    public static GPCFakeGuest quickCreate(String domain, String subject) throws Exception {
        return new GPCFakeGuest(domain, subject);
    }

    protected String domain;
    protected String subject;

    public GPCFakeGuest(String domain, String subject) throws Exception {
        this.setDomain(domain);
        this.setSubject(subject);
    }

    public void setDomain(String domain) throws Exception {
        // The whole domain must be two to five letters, a dot, then letters, digits or hyphens, in
        // any case. For example "com.my-game" passes, while "c.game" and "com.a.b" throw.
        String validDomains = "^[a-z]{2,5}\\.[a-z0-9\\-]+$";
        Pattern domainPattern = Pattern.compile(validDomains, Pattern.CASE_INSENSITIVE);

        Matcher mc = domainPattern.matcher(domain);
        if (!mc.find()) {
            throw new Exception("Invalid domain with wrong format");
        }

        this.domain = domain;
    }

    public void setSubject(String subject) throws Exception {
        // Only letters, digits and hyphens are allowed, with at least one character, so an empty
        // subject throws.
        String validSubject = "^[a-z0-9\\-]+$";
        Pattern subjectPattern = Pattern.compile(validSubject, Pattern.CASE_INSENSITIVE);

        Matcher mc = subjectPattern.matcher(subject);
        if(!mc.find()) {
            throw new Exception("Invalid subject with wrong format");
        }

        this.subject = subject;
    }

    public String getDomain() {
        return domain;
    }

    public String getSubject() {
        return subject;
    }

    @Override
    public String getIdentifier() throws Exception {
        if (identifier == null) {
            // The readable form ends in the current time in milliseconds, so only the value from
            // this first call is hashed. Later calls return the cached hash unchanged.
            String source = getReadableIdentifier();
            if (source == null) {
                throw new Exception("getDeviceRegisterId() return NULL");
            }

            LogUtils.i(TAG, "Source of identifier is: " + source);

            MD5 md5 = new MD5();
            identifier = md5.getMD5ofStr(source).toLowerCase(Locale.US);
            return identifier;
        } else {
            return identifier;
        }
    }

    @Override
    public void setIdentifier(String identifier) throws Exception {
        LogUtils.w(TAG, "setIdentifier is not supported in FreshFakeGuest");
    }

    @Override
    public String getReadableIdentifier() {
        String deviceId = ModulesManager.dataCenterModule().getGuestDeviceId();

        // For domain "com.game" and subject "player-1" this gives "com.game.player-1.<device
        // id>.<millis>".
        String format = "%s.%s.%s.%s";
        return String.format(format, domain, subject, deviceId, System.currentTimeMillis());
    }
}
