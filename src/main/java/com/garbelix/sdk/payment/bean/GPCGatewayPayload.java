package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.GPCSDKConstant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payload the payment gateway delivers an order with.
 */
public class GPCGatewayPayload {
    /**
     * A JSON text: {"iggid", "order_type", "transaction_id", "character_id", "server_id"}; the last
     * two only with a game payload.
     */
    public static String generateInAppItemPayload(String iggId, GPCSDKConstant.OrderType orderType, String transactionId,
                                                  GPCPaymentPayload payload) {
        JSONObject json = new JSONObject();
        try {
            json.put("iggid", iggId).put("order_type", orderType.name().toLowerCase())
                    .put("transaction_id", transactionId);
            if (payload != null) {
                json.put("character_id", payload.getCharacterId()).put("server_id", payload.getServerId());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
