/*
 * Caches one HTTP response per request ID as a small JSON text file and reads back its entity tag,
 * body or response type. The file name is the MD5 of the request ID, and every JSON key is a
 * prefix followed by that same hash. `cacheHttpResponse` writes all four values together.
 * `readETagFromCache` returns the tag only when a recomputed MD5 of the stored body matches the
 * stored MD5, while the other two readers return the stored fields unchecked. All methods catch
 * exceptions, log them and return an empty string instead of throwing.
 */
package com.garbelix.sdk.service.helper;

import android.text.TextUtils;

import com.garbelix.util.FileHelper;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

import java.io.File;

import org.json.JSONObject;

public class HttpReponseCacher {

    private static final String TAG = "HttpReponseCacher";
    /**
     * `PRE_RESPONSE_TYPE` has no trailing underscore, so its key is "response_type" written
     * directly before the hash.
     */
    private static final String PRE_RESPONSE = "response_";
    private static final String PRE_RESPONSE_ETAG = "etag_";
    private static final String PRE_RESPONSE_MD5 = "md5_";
    private static final String PRE_RESPONSE_TYPE = "response_type";

    /**
     * Always ends with the platform file separator, so a cache file path is simply this plus the
     * hashed request ID.
     */
    private String cachePath;

    public HttpReponseCacher(String resPath) {
        // A null `resPath` throws here, since the constructor does not catch.
        if (resPath.endsWith(File.separator))
            this.cachePath = resPath;
        else
            this.cachePath = resPath + File.separator;

        LogUtils.d(TAG, "HttpReponseCacher cachePath:" + cachePath);
    }

    /**
     * Hashes the request ID to get the file name, hashes the body for the later integrity check,
     * serializes everything to JSON and writes it. Any failure is logged and swallowed, so callers
     * get no signal that nothing was cached.
     */
    public void cacheHttpResponse(String requestId, String eTag, String rawResponse, String responseType) {
        String fullPath = "";
        try {
            MD5 md5 = new MD5();
            String requestIdMD5 = md5.getMD5ofStr(requestId);
            String rawResponseMD5 = md5.getMD5ofStr(rawResponse);
            String responseCache = formatCache(requestIdMD5, eTag, rawResponse, rawResponseMD5, responseType);
            // `formatCache` returns an empty string when JSON building fails, and in that case no
            // file is touched.
            if (!TextUtils.isEmpty(responseCache)) {
                LogUtils.d(TAG, "cacheHttpResponse cachePath-" + cachePath);
                LogUtils.d(TAG, "cacheHttpResponse requestId-" + requestIdMD5);
                fullPath = cachePath + requestIdMD5;
                LogUtils.d(TAG, "cacheHttpResponse filePath:" + fullPath);
                // The write happens only when `createFileIfNotExist` returns true.
                if (FileHelper.createFileIfNotExist(fullPath)) {
                    FileHelper.writeStringToFile(fullPath, responseCache);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "cacheHttpResponse Exception", e);
        }
    }

    /**
     * With a request ID hashing to "ab12", the keys are "etag_ab12", "md5_ab12", "response_ab12"
     * and "response_typeab12".
     */
    private String formatCache(String requestIdMD5, String eTag, String rawResponse, String rawResponseMD5, String responseType) {
        String responseCache = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // With org.json, putting a null value removes the key. A null `eTag` therefore leaves
            // no etag entry, and a later `readETagFromCache` fails on `getString` and returns an
            // empty string.
            jsonObject.put(PRE_RESPONSE_ETAG + requestIdMD5, eTag);
            jsonObject.put(PRE_RESPONSE_MD5 + requestIdMD5, rawResponseMD5);
            jsonObject.put(PRE_RESPONSE + requestIdMD5, rawResponse);
            jsonObject.put(PRE_RESPONSE_TYPE + requestIdMD5, responseType);

            responseCache = jsonObject.toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "formatCache Exception", e);
        }
        return responseCache;
    }

    /**
     * Returns a non-empty tag only if the file exists and parses, all three keys are present, and
     * the stored body still hashes to the stored MD5.
     */
    public String readETagFromCache(String requestId) {
        String fullPath = "";
        String eTagCached = "";
        try {
            String keySuffix = "";
            MD5 md5 = new MD5();
            keySuffix = md5.getMD5ofStr(requestId);
            fullPath = cachePath + keySuffix;
            LogUtils.d(TAG, "readETagFromCache filePath:" + fullPath);
            String allCache = FileHelper.readStringFromFile(fullPath);

            // A missing or empty file skips parsing, so the method returns an empty string.
            if (!TextUtils.isEmpty(allCache)) {
                JSONObject jsonObject = new JSONObject(allCache);

                // `getString` throws when a key is absent. The catch then returns whatever
                // `eTagCached` holds at that point, so a missing body or MD5 key after this line
                // still returns the tag read here.
                eTagCached = jsonObject.getString(PRE_RESPONSE_ETAG + keySuffix);
                String rawResponseCached = jsonObject.getString(PRE_RESPONSE + keySuffix);
                String rawResponseMD5Cached = jsonObject.getString(PRE_RESPONSE_MD5 + keySuffix);
                String rawResponseMD5Current = md5.getMD5ofStr(rawResponseCached);
                // Any mismatch between the stored and recomputed body hash clears the tag, so the
                // caller gets an empty tag for that request.
                if (!TextUtils.equals(rawResponseMD5Cached, rawResponseMD5Current)) {
                    eTagCached = "";

                    LogUtils.d(TAG, "md5 changed:" + rawResponseMD5Cached + ",current:" + rawResponseMD5Current);
                }
                if (TextUtils.isEmpty(eTagCached)) {
                    LogUtils.d(TAG, "XXXXXX:" + jsonObject.toString());
                    LogUtils.d(TAG, "XXXXXXxxxxxx:" + PRE_RESPONSE_ETAG + keySuffix);
                }

                LogUtils.d(TAG, "interceptRequest-keySuffix:" + keySuffix);
                LogUtils.d(TAG, "interceptRequest-eTag:" + eTagCached);
                LogUtils.d(TAG, "interceptRequest-rawResponse:" + rawResponseCached);
                LogUtils.d(TAG, "interceptRequest-rawResponseMD5:" + rawResponseMD5Cached);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "readETagFromCache Exception", e);
        }

        return eTagCached;
    }

    /**
     * There is no empty-content check: content that is not a JSON object, or that lacks the type
     * key, throws and is caught, giving an empty string.
     */
    public String readResponseTypeFromCache(String requestId) {
        String fullPath = "";
        String responseType = "";
        try {
            String keySuffix = "";
            MD5 md5 = new MD5();
            keySuffix = md5.getMD5ofStr(requestId);
            fullPath = cachePath + keySuffix;
            LogUtils.d(TAG, "readResponseFromCache filePath:" + fullPath);
            String allCache = FileHelper.readStringFromFile(fullPath);

            JSONObject jsonObject = new JSONObject(allCache);
            responseType = jsonObject.getString(PRE_RESPONSE_TYPE + keySuffix);
        } catch (Exception e) {
            LogUtils.e(TAG, "readResponseFromCache Exception", e);
        }
        return responseType;
    }

    /**
     * Returns the stored body without the MD5 comparison that `readETagFromCache` performs.
     */
    public String readResponseFromCache(String requestId) {
        String fullPath = "";
        String rawResponseCached = "";
        try {
            String keySuffix = "";
            MD5 md5 = new MD5();
            keySuffix = md5.getMD5ofStr(requestId);
            fullPath = cachePath + keySuffix;
            LogUtils.d(TAG, "readResponseFromCache filePath:" + fullPath);
            String allCache = FileHelper.readStringFromFile(fullPath);

            JSONObject jsonObject = new JSONObject(allCache);
            rawResponseCached = jsonObject.getString(PRE_RESPONSE + keySuffix);
        } catch (Exception e) {
            LogUtils.e(TAG, "readResponseFromCache Exception", e);
        }
        return rawResponseCached;
    }
}
