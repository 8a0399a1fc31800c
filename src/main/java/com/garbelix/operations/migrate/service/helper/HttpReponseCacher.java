/*
 * Persists one HTTP response per request URL as a small JSON file and reads parts of it back.
 * cacheHttpResponse writes a file named by getMD5ofStr of the URL under cachePath.
 * readETagFromCache, readResponseFromCache and readResponseTypeFromCache recompute that same name,
 * so a read finds a write only when the URL string is identical. Each JSON key carries the request
 * id as a suffix, and readETagFromCache checks the stored response against its stored digest
 * before returning the tag. Every method catches and logs its own exceptions, returning an empty
 * string or doing nothing instead of throwing.
 */
package com.garbelix.operations.migrate.service.helper;

import android.text.TextUtils;

import com.garbelix.operations.migrate.utils.FileHelper;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.MD5;

import java.io.File;

import org.json.JSONObject;

public class HttpReponseCacher {
  public static final String TAG = "HttpReponseCacher";
  public static final String PRE_RESPONSE_ETAG = "etag_";
  public static final String PRE_RESPONSE_MD5 = "md5_";
  public static final String PRE_RESPONSE = "response_";
  public static final String PRE_RESPONSE_TYPE = "response_type";
  /**
   * Set once by the constructor and always ends with File.separator, so a bare file name can be
   * appended directly.
   */
  public String cachePath;

  /**
   * @param cachePath 缓存文件保存的目录
   */
  public HttpReponseCacher(String cachePath) {
    // Example: "/data/cache" becomes "/data/cache/", while "/data/cache/" is kept as is.
    if (cachePath.endsWith(File.separator)) {
      this.cachePath = cachePath;
    } else {
      this.cachePath = cachePath + File.separator;
    }

    Log.d(TAG, "HttpReponseCacher cachePath:" + this.cachePath);
  }

  /**
   * 格式化缓存的内容
   */
  private String formatCache(String keySuffix, String eTag, String rawResponse, String rawResponseMD5, String responseType) {
    // Stays empty if building the JSON fails, and cacheHttpResponse treats an empty result as a
    // reason to skip writing.
    String json = "";
    try {
      JSONObject obj = new JSONObject();
      // Every key is a prefix plus the request id, for example "etag_" + id, and the readers must
      // build exactly the same keys to find the values.
      obj.put(PRE_RESPONSE_ETAG + keySuffix, eTag);
      obj.put(PRE_RESPONSE_MD5 + keySuffix, rawResponseMD5);
      obj.put(PRE_RESPONSE + keySuffix, rawResponse);
      obj.put(PRE_RESPONSE_TYPE + keySuffix, responseType);
      json = obj.toString();
    } catch (Exception e) {
      Log.e(TAG, "formatCache Exception", e);
    }
    return json;
  }

  /**
   * 将http参数保存到缓存文件中
   */
  public void cacheHttpResponse(String requestURL, String eTag, String rawResponse, String responseType) {
    try {

      MD5 md5 = new MD5();
      String requestId = md5.getMD5ofStr(requestURL);
      // The response digest is stored beside the response so readETagFromCache can detect a stored
      // body that no longer matches it.
      String rawResponseMD5 = md5.getMD5ofStr(rawResponse);

      String cache = formatCache(requestId, eTag, rawResponse, rawResponseMD5,responseType);
      if (TextUtils.isEmpty(cache)) {
        return;
      }
      Log.d(TAG, "cacheHttpResponse cachePath-" + cachePath);
      Log.d(TAG, "cacheHttpResponse requestId-" + requestId);
      String filePath = cachePath + requestId;
      Log.d(TAG, "cacheHttpResponse filePath:" + filePath);
      // The write is skipped when createFileIfNotExist returns false.
      if (FileHelper.createFileIfNotExist(filePath)) {
        FileHelper.writeStringToFile(filePath, cache);
      }
    } catch (Exception e) {
      Log.e(TAG, "cacheHttpResponse Exception", e);
    }
  }

  /**
   * 获取缓存文件保存的服务端提供的校验数据
   */
  public String readETagFromCache(String requestURL) {
    String eTag = "";
    try {
      MD5 md5 = new MD5();
      String requestId = md5.getMD5ofStr(requestURL);


      String filePath = cachePath + requestId;
      Log.d(TAG, "readETagFromCache filePath:" + filePath);

      String fromFile = FileHelper.readStringFromFile(filePath);
      // A missing or empty file yields "", meaning no cached tag.
      if (TextUtils.isEmpty(fromFile)) {
        return eTag;
      }
      JSONObject obj = new JSONObject(fromFile);
      eTag = obj.getString(PRE_RESPONSE_ETAG + requestId);
      String rawResponse = obj.getString(PRE_RESPONSE + requestId);
      String rawResponseMD5 = obj.getString(PRE_RESPONSE_MD5 + requestId);

      // The stored body is hashed again and compared with the stored digest; on a mismatch the
      // method returns "" instead of the stored tag.
      String currentResponseMD5 = md5.getMD5ofStr(rawResponse);
      if (!TextUtils.equals(rawResponseMD5, currentResponseMD5)) {
        eTag = "";
        Log.d(TAG, "md5 changed:" + rawResponseMD5 + ",current:" + currentResponseMD5);
      }

      if (TextUtils.isEmpty(eTag)) {
        Log.d(TAG, "XXXXXX:" + obj.toString());
        Log.d(TAG, "XXXXXXxxxxxx:" + PRE_RESPONSE_ETAG + requestId);
      }

      Log.d(TAG, "interceptRequest-keySuffix:" + requestId);
      Log.d(TAG, "interceptRequest-eTag:" + eTag);
      Log.d(TAG, "interceptRequest-rawResponse:" + rawResponse);
      Log.d(TAG, "interceptRequest-rawResponseMD5:" + rawResponseMD5);


    } catch (Exception e) {
      Log.e(TAG, "readETagFromCache Exception", e);
    }
    return eTag;
  }

  /**
   * 获取缓存文件保存的服务端的数据
   */
  public String readResponseFromCache(String requestURL) {
    String response = "";
    try {
      MD5 md5 = new MD5();
      String requestId = md5.getMD5ofStr(requestURL);

      String filePath = cachePath + requestId;
      Log.d(TAG, "readResponseFromCache filePath:" + filePath);

      String fromFile = FileHelper.readStringFromFile(filePath);
      // Unlike readETagFromCache, nothing checks for an empty file before parsing; an empty or
      // unparsable file ends in the catch and the method returns "".
      JSONObject obj = new JSONObject(fromFile);
      response = obj.getString(PRE_RESPONSE + requestId);
    } catch (Exception e) {
      Log.e(TAG, "readResponseFromCache Exception", e);
    }
    return response;
  }
  /**
   * Same lookup as readResponseFromCache, but returns the stored response type, or "" when the
   * file or key is missing or unreadable.
   */
  public String readResponseTypeFromCache(String requestURL) {
    String responseType = "";
    try {
      MD5 md5 = new MD5();
      String requestId = md5.getMD5ofStr(requestURL);

      String filePath = cachePath + requestId;
      Log.d(TAG, "readResponseFromCache filePath:" + filePath);

      String fromFile = FileHelper.readStringFromFile(filePath);
      JSONObject obj = new JSONObject(fromFile);
      responseType = obj.getString(PRE_RESPONSE_TYPE + requestId);
    } catch (Exception e) {
      Log.e(TAG, "readResponseFromCache Exception", e);
    }
    return responseType;
  }
}
