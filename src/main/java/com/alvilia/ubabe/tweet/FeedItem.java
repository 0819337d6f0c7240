/*
 * A media entry in a feed, image or video, exposing its kind and its video and thumbnail
 * addresses.
 */
package com.alvilia.ubabe.tweet;

import com.alvilia.ubabe.core.picker.constants.MediaType;

import java.io.Serializable;

public interface FeedItem extends Serializable {
    boolean isVideo();

    String getVideoUrl();

    String getThumbUrl();

    MediaType getType();
}
