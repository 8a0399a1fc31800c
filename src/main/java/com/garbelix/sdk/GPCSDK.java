package com.garbelix.sdk;

/**
 * Holds the SDK's one Kungfu.
 */
public abstract class GPCSDK {
    private static Kungfu kungfu;

    public static synchronized Kungfu kungfu() {
        if (kungfu == null) {
            kungfu = new Kungfu();
        }
        return kungfu;
    }

    /**
     * Makes gameId the SDK's game id; an SDK set up for another game switches to it.
     */
    public static void reset(String gameId) {
        kungfu().switchGameId(gameId);
    }

    public abstract String getGameId();
}
