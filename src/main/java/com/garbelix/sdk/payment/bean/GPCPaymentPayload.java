package com.garbelix.sdk.payment.bean;

import java.io.Serializable;

/**
 * The game's data carried with a purchase to the payment gateway: who in the game buys.
 */
public class GPCPaymentPayload implements Serializable {
    private final String characterId;
    private final String serverId;

    public GPCPaymentPayload(String characterId, String serverId) {
        this.characterId = characterId;
        this.serverId = serverId;
    }

    public String getCharacterId() {
        return characterId;
    }

    public String getServerId() {
        return serverId;
    }
}
