package com.alvilia.ubabe.core.widget;

import android.view.View;

/**
 * A click listener that ignores clicks following the last handled one within MIN_INTERVAL ms, so
 * a double tap acts once.
 */
public abstract class OnNoRepeatClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 800;

    /**
     * Zero lets the first click through.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Ignored clicks do not move the window: taps at 0, 500 and 1000 ms act at 0 and 1000.
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onNoRepeatClick(v);
    }

    public abstract void onNoRepeatClick(View v);
}
