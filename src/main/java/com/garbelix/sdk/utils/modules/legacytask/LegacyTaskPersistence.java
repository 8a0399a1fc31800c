package com.garbelix.sdk.utils.modules.legacytask;

import android.content.Context;

import com.garbelix.util.LocalStorage;

/**
 * Keeps legacy tasks across runs: preferences "gpc_legacy_tasks", one entry per task id holding
 * the task's JSON.
 */
public class LegacyTaskPersistence {
    private final LocalStorage storage;

    public LegacyTaskPersistence(Context context) {
        storage = new LocalStorage(context, "gpc_legacy_tasks");
    }

    public void save(LegacyTask task) {
        storage.writeString(task.getTaskId(), task.toString());
    }
}
