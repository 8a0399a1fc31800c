/*
 * Process-wide static strings and one flag for game and account values, starting empty or false,
 * plus a payment key constant.
 */
package org.cocos2dx.javascript;

public class GameConfig {

    public static String gameID = "";
    public static String gameSdkKey = "";
    public static String iggId = "";
    public static String accessKey = "";
    public static String loginType = "";
    public static boolean hasBind = false;

    public static final String GOOGLE_PAYMENT_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    
}
