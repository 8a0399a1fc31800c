/*
 * Wraps a QuickSDK GameRoleInfo so payment code can hand the role details to the QuickSDK pay
 * call; the setter lets callers swap it.
 */
package com.garbelix.sdk.payment.quicksdk.bean;

import com.garbelix.sdk.payment.quicksdk.QuickSDKUsing;
import com.quicksdk.entity.GameRoleInfo;

public class GameInfo implements QuickSDKUsing {

    private GameRoleInfo gameRoleInfo;

    public GameInfo(GameRoleInfo gameRoleInfo) {
        this.gameRoleInfo = gameRoleInfo;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    public void setGameRoleInfo(GameRoleInfo gameRoleInfo) {
        this.gameRoleInfo = gameRoleInfo;
    }
}
