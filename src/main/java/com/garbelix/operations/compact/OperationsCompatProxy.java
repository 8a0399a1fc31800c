package com.garbelix.operations.compact;

/**
 * What the operations SDK takes from the game: its family, game id, the player's id, the secret key
 * and web SSO tokens.
 */
public interface OperationsCompatProxy {

    interface GetWebSSOTokenListener {
        /**
         * @param code "0" when token is a fresh token, else the failure's code
         */
        void onComplete(String code, String token);
    }

    String getFamily();

    String getGameId();

    String getIGGID();

    void getSSOTokenForWeb(GetWebSSOTokenListener listener);

    String getSecretKey();
}
