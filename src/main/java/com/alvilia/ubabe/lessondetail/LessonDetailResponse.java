/*
 * The lesson detail JSON model. fastjson maps the snake_case keys named in @JSONField onto these
 * fields. videoList and the nested images list start as empty lists, while lessonText and
 * shareInfo have no default.
 */
package com.alvilia.ubabe.lessondetail;

import com.alibaba.fastjson.annotation.JSONField;
import com.alvilia.ubabe.core.helper.ShareInfo;
import com.alvilia.ubabe.core.helper.registration.ImageItem;
import com.alvilia.ubabe.core.helper.registration.VideoInfo;

import java.util.ArrayList;

public class LessonDetailResponse {

    @JSONField(name = "video_list")
    public ArrayList<VideoInfo> videoList = new ArrayList<>();

    @JSONField(name = "lesson_text")
    public LessonText lessonText;

    @JSONField(name = "share_info")
    public ShareInfo shareInfo;

    /**
     * The images list inside this class supplies the image rows of LessonDetailAdapter.
     */
    public static class LessonText {
        @JSONField(name = "imgs")
        public ArrayList<ImageItem> images = new ArrayList<>();
    }

}
