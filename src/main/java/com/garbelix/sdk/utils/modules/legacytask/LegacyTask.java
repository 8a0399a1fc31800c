package com.garbelix.sdk.utils.modules.legacytask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work asked for before the SDK was set up, kept to be done once it is.
 */
public class LegacyTask {
    private String taskId;
    private int type;
    private String name;
    private String data;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * {"task_id":..,"type":..,"name":..,"data":..}
     */
    @Override
    public String toString() {
        try {
            return new JSONObject().put("task_id", taskId).put("type", type).put("name", name).put("data", data).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
