/*
 * Logs each map entry as "key:value" under the given prefix tag through LogUtils; a null or empty
 * map logs nothing.
 */
package org.cocos2dx.javascript;

import com.garbelix.util.LogUtils;

import java.util.Map;

public class CollectionPrinter {

    public static void print(String prefix, Map<String, ?> param) {
        if (param == null || param.size() <= 0) {
            return;
        }
        for (String key : param.keySet()) {
            LogUtils.d(prefix, key + ":" + param.get(key));
        }
    }

}
