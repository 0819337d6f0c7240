/*
 * A MediaFilter that returns a null title, rejects every MediaInfo and reports itself as not
 * active.
 */
package com.alvilia.ubabe.core.mediapicker.data.config;

import com.alvilia.ubabe.core.mediapicker.data.bean.MediaInfo;

public class EmptyMediaFilter implements MediaFilter {

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean accept(MediaInfo info) {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

}
