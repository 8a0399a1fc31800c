package com.garbelix.sdk.utils.modules.legacytask;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps legacy tasks across runs: preferences "gpc_legacy_tasks", one entry per task id holding
 * the task's JSON.
 */
public class LegacyTaskPersistence {
    private final Context context;
    private final LocalStorage storage;

    public LegacyTaskPersistence(Context context) {
        this.context = context;
        storage = new LocalStorage(context, "gpc_legacy_tasks");
    }

    public void save(LegacyTask task) {
        storage.writeString(task.getTaskId(), task.toString());
    }

    /**
     * Returns the saved tasks and forgets them.
     */
    public synchronized List<LegacyTask> takeAll() {
        SharedPreferences preferences = context.getSharedPreferences("gpc_legacy_tasks", Context.MODE_PRIVATE);
        List<LegacyTask> tasks = new ArrayList<>();
        for (Object saved : preferences.getAll().values()) {
            try {
                JSONObject json = new JSONObject((String) saved);
                LegacyTask task = new LegacyTask();
                task.setTaskId(json.getString("task_id"));
                task.setType(json.getInt("type"));
                task.setName(json.optString("name"));
                task.setData(json.optString("data"));
                tasks.add(task);
            } catch (JSONException e) {
                LogUtils.e("LegacyTaskPersistence", "", e);
            }
        }
        preferences.edit().clear().apply();
        return tasks;
    }
}
