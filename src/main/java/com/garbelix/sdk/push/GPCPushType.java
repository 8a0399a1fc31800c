package com.garbelix.sdk.push;

/**
 * Push providers; the name is the push type sent to the device service.
 */
public enum GPCPushType {
    FCM, ADM
}
