package com.garbelix.sdk.payment.bean;

import java.io.Serializable;

/**
 * The game's data carried with a purchase to the payment gateway: who in the game buys.
 */
public class GPCPaymentPayload implements Serializable {
    private final String characterId;
    private final int serverId;

    public GPCPaymentPayload(String characterId, int serverId) {
        this.characterId = characterId;
        this.serverId = serverId;
    }

    public String getCharacterId() {
        return characterId;
    }

    public int getServerId() {
        return serverId;
    }
}
