package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

/**
 * A part of the SDK that ModulesManager starts with it and tells of id changes.
 */
public interface Module {
    void onPreInit(Context context, GPCConfiguration configuration);

    void onAsyncInit();

    void onInitFinish();

    void onSessionIdChange(String oldSessionId, String newSessionId);

    void onIGXIdChange(String oldIgxId, String newIgxId);

    void onGameIdChange(String oldGameId, String newGameId);

    void onDestroy();
}
