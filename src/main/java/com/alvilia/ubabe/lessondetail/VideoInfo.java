/*
 * Holds a video's address, cover image and duration, mapped by fastjson from the JSON keys url,
 * cover and duration, and presents them as a FeedItem that is always of video type.
 */
package com.alvilia.ubabe.lessondetail;

import com.alibaba.fastjson.annotation.JSONField;
import com.alvilia.ubabe.core.picker.constants.MediaType;
import com.alvilia.ubabe.tweet.FeedItem;

public class VideoInfo implements FeedItem {
	@JSONField(name = "url")
	public String videoUrl;

	@JSONField(name = "cover")
	public String coverUrl;

	@JSONField(name = "duration")
	public String duration;

	/**
	 * The no-argument constructor lets fastjson create the object before filling its fields.
	 */
	public VideoInfo() {
		super();
	}

	/**
	 * coverUrl stays null with this constructor, so getThumbUrl returns null.
	 */
	public VideoInfo(String videoUrl, String duration) {
		super();
		this.videoUrl = videoUrl;
		this.duration = duration;
	}

	@Override
	public String getVideoUrl() {
		return videoUrl;
	}

	@Override
	public String getThumbUrl() {
		return coverUrl;
	}

	@Override
	public boolean isVideo() {
		return true;
	}

	@Override
	public MediaType getType() {
		return MediaType.TYPE_VIDEO;
	}

}
