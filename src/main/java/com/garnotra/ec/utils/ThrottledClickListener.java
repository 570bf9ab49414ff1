/*
 * Ignores any click that comes within 300 ms of the previous one and passes the rest to
 * onThrottledClick, which subclasses implement instead of onClick.
 */
package com.garnotra.ec.utils;

import android.os.SystemClock;
import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {

    private long lastClickTime = 0;
    // 0.3 sec
    private static final long THROTTLING_CLICK_MILI_SECOND = 300L;

    public abstract void onThrottledClick(View view);

    @Override
    public final void onClick(final View view) {
        final long now = SystemClock.uptimeMillis();
        final long interval = (now - lastClickTime);
        // The time is stored even for ignored clicks, so clicks at 1000, 1250 and 1500 ms pass on
        // only the first, because each gap is 250 ms.
        lastClickTime = now;

        if(interval <= THROTTLING_CLICK_MILI_SECOND) {
            /**
             *  Clicks that follow the previous one too quickly are ignored.
             */
            return;
        }
        onThrottledClick(view);
    }
}
