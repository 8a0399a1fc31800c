package com.garbelix.sdk.utils.common;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that tells a single click from a click coming too soon after the last one.
 */
public abstract class OnStickyClickListener implements View.OnClickListener {
    private static final long FAST_CLICK_INTERVAL = 1000;
    private long lastClickTime = -FAST_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            onFastClick();
        } else {
            lastClickTime = now;
            onSingleClick();
        }
    }

    protected abstract void onSingleClick();

    protected abstract void onFastClick();
}
