/*
 * An image entry parsed by fastjson from the short keys n, t and s into three sized URL holders.
 * It is exposed as a FeedItem that is never a video and has no video URL.
 */
package com.alvilia.ubabe.tweet;

import com.alibaba.fastjson.annotation.JSONField;
import com.alvilia.ubabe.core.picker.constants.MediaType;

import java.io.Serializable;

public class PicItem implements FeedItem {
    @JSONField(name = "n")
    public PicUrl normal;

    @JSONField(name = "t")
    public PicUrl thumb;

    @JSONField(name = "s")
    public PicUrl small;

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public String getThumbUrl() {
        // Only the thumb size is used; normal and small are never consulted. A missing thumb gives
        // an empty string rather than null.
        if (thumb != null) {
            return thumb.url;
        }

        return "";
    }

    @Override
    public MediaType getType() {
        return MediaType.TYPE_IMAGE;
    }

    public static class PicUrl implements Serializable{
        @JSONField(name = "url")
        public String url;
    }
}
