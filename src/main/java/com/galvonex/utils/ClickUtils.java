/*
 * Wraps a view's click listener so that a click closer than INTERVAL_MILLIS to the last accepted
 * one is dropped.
 */
package com.galvonex.utils;

import android.os.SystemClock;
import android.view.View;

public final class ClickUtils {

    /**
     * A second click on the same view within this time is ignored.
     */
    private static final long INTERVAL_MILLIS = 500;

    private ClickUtils() {
    }

    public interface ClickListener {
        void onClick();
    }

    public static void setOnClickListener(View view, final ClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            // Starting at minus the interval lets the first click through: at time 0, 0 − (−500) =
            // 500.
            private long last = -INTERVAL_MILLIS;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // Only accepted clicks move last. With taps at 1000, 1300 and 1600 ms, the third
                // fires because it comes 600 ms after the first.
                if (now - last >= INTERVAL_MILLIS) {
                    last = now;
                    listener.onClick();
                }
            }
        });
    }
}
