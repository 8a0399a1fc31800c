package org.cocos2dx.javascript;

/**
 * The connection types NetworkConnectChangedReceiver tells apart.
 */
public enum NetworkType {
    MOBILE, WIFI
}
