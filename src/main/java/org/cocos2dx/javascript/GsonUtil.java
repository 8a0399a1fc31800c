/*
 * Holds a shared Gson in a static field with no initializer.
 */
package org.cocos2dx.javascript;

import com.google.gson.Gson;

public class GsonUtil {

        public static Gson gson;

}
