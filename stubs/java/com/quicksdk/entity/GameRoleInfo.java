// Stand-in for QuickSDK's GameRoleInfo (the role the channel shows on its pay screen).
package com.quicksdk.entity;

public class GameRoleInfo {
}
