package com.alvilia.ubabe.home;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A camp in a home feed group or the course tab; isBuy 1 means the user is enrolled.
 */
public class CampItem {
    /**
     * Only 1 means enrolled; when is_buy is absent from the JSON the field keeps Java's default of
     * 0 (not enrolled).
     */
    @JSONField(name = "camp_name")
    public String campName;

    @JSONField(name = "start_text")
    public String startText;

    @JSONField(name = "lecturer_name")
    public String lecturerName;

    @JSONField(name = "lecturer_avatar")
    public String lecturerAvatar;

    @JSONField(name = "rank_name")
    public String rankName;

    @JSONField(name = "camp_desc")
    public String campDesc;

    @JSONField(name = "orig_price")
    public String origPrice;

    @JSONField(name = "curr_price")
    public String currPrice;

    @JSONField(name = "carousel_img")
    public String carouselImg;

    @JSONField(name = "carousel_schema")
    public String carouselSchema;

    @JSONField(name = "is_buy")
    public int isBuy;
}
