/*
 * Builds and signs the common header map for a service call. build copies any caller headers and
 * adds a millisecond-timestamp nonce, the game id and, when non-empty, the device and UIID
 * identifiers. It then moves any query string found in resource into params. addSign merges
 * headers, resource and params, sorts the keys and joins them as key=value pairs with &. It
 * appends secretKey and stores the MD5 of that string as the sign header. The version header is
 * put only after signing, so it is not covered by the sign.
 */
package com.garbelix.operations.migrate.service.request.prefixe;

import android.text.TextUtils;

import com.garbelix.operations.migrate.IdsManager;
import com.garbelix.operations.migrate.utils.Log;
import com.garbelix.operations.migrate.utils.MD5;
import com.garbelix.operations.migrate.utils.modules.ModulesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceCallDefaultCommonHeadsBuilder implements IServiceCallCommonHeadsBuilder {

    public static final String TAG = "DefaultCommonHeads";
    public String secretKey;
    public String apiVersion;
    public String gameId;

    public ServiceCallDefaultCommonHeadsBuilder(String gameId, String secretKey ,String apiVersion) {
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.apiVersion = apiVersion;
    }

    @Override
    public Map<String, String> build(String resource, Map<String, String> params) {
        return build(resource,params,new HashMap<>());
    }

    @Override
    public Map<String, String> build(String resource, Map<String, String> params, Map<String, String> customizedHeads) {
        HashMap<String, String> headerParams = new HashMap<>();
        if (customizedHeads != null) {
            headerParams.putAll(customizedHeads);
        }
        // Caller headers go in first, so these fixed entries overwrite any caller entry with the
        // same name.
        headerParams.put("IGG-NonceStr", System.currentTimeMillis()+"");
        headerParams.put("IGG-GameId", gameId);
        String guestDeviceId = "";
        // Each identifier lookup has its own try, so a failure in one is logged and leaves that
        // one empty without skipping the other.
        try {
            guestDeviceId = ModulesManager.dataCenterModule().getGuestDeviceId();
        } catch (Exception e) {
            Log.e(TAG,"",e);
        }
        String uiid = "";
        try {
            uiid = IdsManager.sharedInstance().getUIID();
        } catch (Exception e) {
            Log.e(TAG,"",e);
        }
        if (!TextUtils.isEmpty(guestDeviceId)) {
            headerParams.put("IGG-UDID", guestDeviceId);
            Log.i(TAG,"IGG-UDID:"+guestDeviceId);
        }
        if (!TextUtils.isEmpty(uiid)) {
            headerParams.put("IGG-UIID", uiid);
        }
        try {
            // Query pairs are written into the caller's params map, which is changed in place. For
            // /a?x=1&y=2, resource becomes /a and params gains x=1 and y=2. A pair with no = makes
            // substring throw, and so does a null params. The catch logs the exception and keeps
            // the pairs already added.
            String[] resourceParts = resource.split("\\?");
            if ( null != resourceParts && resourceParts.length > 1) {
                resource =resourceParts[0];
                String[] paramStrings = resourceParts[1].split("&");
                for ( String paramStr : paramStrings)  {
                    int eqIndex = paramStr.indexOf("=");
                    params.put( paramStr.substring(0,eqIndex) , paramStr.substring(eqIndex+1) );
                }
            }
        }catch (Exception e){
            Log.e(TAG,"",e);
        }
        // add sign
        addSign(resource, headerParams, params);
        // add ver
        headerParams.put("IGG-Ver", apiVersion);
        return headerParams;
    }

    private void addSign(String resource, Map<String, String> headers, Map<String, String> urlParams) {
        // On key clashes the later putAll wins: a Resource entry replaces a header of that name,
        // and URL params replace both.
        Map<String , String> signParams = new HashMap<>();
        if ( headers != null && headers.size() > 0 ) {
            signParams.putAll(headers);
        }
        if ( !TextUtils.isEmpty( resource ) ) {
            signParams.put( "Resource", resource);
        }
        if ( urlParams != null && urlParams.size() > 0 ) {
            signParams.putAll(urlParams);
        }
        String signValue = "";
        // build always puts the nonce and game id before calling this, so the sign header is set
        // on every call from build.
        if ( signParams.size() > 0 ) {
            Map<String , String> map = sort( signParams );
            // With a=1, b=2 and Resource=/x, sort gives Resource, a, b because uppercase chars
            // have lower values. The hashed text is then Resource=/x&a=1&b=2 followed by
            // secretKey.
            signValue = new MD5().getMD5ofStr( buildOrderSignDatas(map) + secretKey );
            headers.put("IGG-Sign", signValue);
        }
    }

    /**
     * A bubble sort that uses compareString as its greater-than test. It then copies the entries
     * into a LinkedHashMap so that iteration follows the sorted order.
     */
    private Map<String , String> sort( Map<String , String>  map ) {
        Object[] keys = map.keySet().toArray();
        for ( int i = 0;  i < keys.length - 1;  i++ ){
            for ( int j = 0; j < keys.length - i - 1; j++ ) {
                String key1 = (String)keys[j];
                String key2 = (String)keys[j+1];
                if ( compareString(key1,key2) ) {
                    keys[j] = key2;
                    keys[j+1] = key1;
                }
            }
        }
        Map<String  , String > sortedMap = new LinkedHashMap<>();
        for ( int j = 0; j < keys.length; j++ ) {
            sortedMap.put((String)keys[j] , map.get(keys[j]));
        }
        return sortedMap;
    }

    /**
     * Expects a non-empty map, since keys.get(size - 1) throws on an empty one. A null value is
     * rendered as the text null.
     */
    private String buildOrderSignDatas(Map<String , String> map){
        List<String> keys = new ArrayList<>(map.keySet());
        StringBuilder orderSignDatas=new StringBuilder();
        for ( int i = 0;  i < keys.size() - 1;  i++ ) {
            String key = keys.get(i);
            orderSignDatas.append( buildKeyValue(key , map.get(key)) );
            orderSignDatas.append("&");
        }
        String lastKey = keys.get( keys.size() - 1 );
        orderSignDatas.append( buildKeyValue( lastKey, map.get(lastKey)  ) );
        return orderSignDatas.toString();
    }

    /**
     * Returns true only when key1 has the larger char at the first position where the keys differ.
     * Null or empty keys, and keys where one is a prefix of the other, return false, so such a
     * pair keeps its incoming order.
     */
    private boolean compareString(String key1, String key2) {
        if ( key1 == null || key2 == null || "".equals(key1) || "".equals(key2)  ) {
            return false;
        }
        char[] strChars1 = key1.toCharArray();
        char[] strChars2 = key2.toCharArray();
        int length = Math.min( strChars1.length , strChars2.length );
        for ( int i = 0; i < length; i++ ) {
            if (strChars1[i] > strChars2[i]) {
                return true;
            }
            if (strChars1[i] < strChars2[i]) {
                return false;
            }
        }
        return false;
    }

    private String buildKeyValue(String key ,String value){
        return key + "=" + value;
    }
}
