/*
 * Mutable holder for a single clientIP string that starts empty.
 */
package org.cocos2dx.javascript;

public class GameConfigToJS {
    public String clientIP = "";
}
