/*
 * Fastjson model for one lesson entry. String fields start as empty strings and the two ints start
 * at 0, so absent keys never leave nulls.
 */
package com.alvilia.ubabe.core.helper.registration;

import com.alibaba.fastjson.annotation.JSONField;

public class CampLesson {
    @JSONField(name = "lesson_type")
    public int lessonType;

    @JSONField(name = "lesson_id")
    public String lessonId = "";

    @JSONField(name = "lesson_name")
    public String lessonName = "";

    @JSONField(name = "lesson_subtitle")
    public String lessonSubtitle = "";


    @JSONField(name = "lesson_desc")
    public String lessonDesc = "";

    @JSONField(name = "lesson_img")
    public String lessonImg = "";

    @JSONField(name = "lesson_schema")
    public String lessonSchema = "";

    /**
     * Kept as the int sent by the server, with no conversion to boolean here.
     */
    @JSONField(name = "is_last_read")
    public int isLastRead;
}
