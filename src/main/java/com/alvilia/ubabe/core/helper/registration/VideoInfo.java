/*
 * Fastjson model for one video's id, URL and cover, each an empty string when its key is absent.
 */
package com.alvilia.ubabe.core.helper.registration;

import com.alibaba.fastjson.annotation.JSONField;

public class VideoInfo {
    @JSONField(name = "video_id")
    public String videoId = "";

    @JSONField(name = "video_url")
    public String videoUrl = "";

    @JSONField(name = "video_cover")
    public String videoCover = "";
}
