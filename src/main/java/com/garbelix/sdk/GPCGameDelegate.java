package com.garbelix.sdk;

import com.garbelix.sdk.bean.GPCCharacter;
import com.garbelix.sdk.bean.GPCServerInfo;

/**
 * The game's answers about the player's current character and server.
 */
public interface GPCGameDelegate {
    GPCServerInfo getServerInfo();

    GPCCharacter getCharacter();
}
