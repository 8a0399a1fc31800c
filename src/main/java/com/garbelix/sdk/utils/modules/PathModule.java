package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

import java.io.File;

/**
 * The SDK's folders. The loop-clean folder holds short-lived files (e.g. QR code images) and is
 * emptied at every SDK start.
 */
public class PathModule implements Module {
    private File loopCleanDir;

    public String getLoopCleanDir() {
        return loopCleanDir.getAbsolutePath();
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        loopCleanDir = new File(context.getFilesDir(), "gpc/loop_clean");
        File[] old = loopCleanDir.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
        loopCleanDir.mkdirs();
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {
    }

    @Override
    public void onIGXIdChange(String oldIgxId, String newIgxId) {
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {
    }

    @Override
    public void onDestroy() {
    }
}
