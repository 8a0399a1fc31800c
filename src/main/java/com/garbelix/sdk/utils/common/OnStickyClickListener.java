package com.garbelix.sdk.utils.common;

import android.os.SystemClock;
import android.view.View;

/**
 * Tells a single click from a click that follows the last one within a second.
 */
public abstract class OnStickyClickListener implements View.OnClickListener {
    private static final long FAST_CLICK_MS = 1000;
    private long lastClick = -FAST_CLICK_MS;

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClick < FAST_CLICK_MS;
        lastClick = now;
        if (fast) {
            onFastClick();
        } else {
            onSingleClick();
        }
    }

    protected abstract void onSingleClick();

    protected abstract void onFastClick();
}
