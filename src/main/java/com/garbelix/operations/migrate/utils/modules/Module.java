package com.garbelix.operations.migrate.utils.modules;

import android.content.Context;

import com.garbelix.operations.migrate.Configuration;

/**
 * A part of the operations SDK that ModulesManager starts with it.
 */
public interface Module {
    void onPreInit(Context context, Configuration configuration);

    void onInitFinish();

    void onAsyncInit();

    void onSessionIdChange(String oldSessionId, String newSessionId);

    void onIGXIdChange(String oldIGXId, String newIGXId);

    void onGameIdChange(String oldGameId, String newGameId);

    void onDestroy();
}
