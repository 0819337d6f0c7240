/*
 * Immutable value object of display fields for one media entry: a highlight flag, a title, an
 * optional subtitle, a duration in milliseconds and a ratio.
 */
package com.alvilia.ubabe.core.mediapicker.data.bean;

public class MediaSummary {
    public final boolean highlighted;
    public final String title;
    public final String subtitle;
    public final long durationMs;
    public final float ratio;

    /**
     * Title-only form: subtitle null, duration 0 and ratio 0f.
     */
    public MediaSummary(boolean highlighted, String title) {
        this(highlighted, title, null, 0, 0f);
    }

    public MediaSummary(boolean highlighted, String title, String subtitle, long durationMs, float ratio) {
        this.highlighted = highlighted;
        this.title = title;
        this.subtitle = subtitle;
        this.durationMs = durationMs;
        this.ratio = ratio;
    }
}
