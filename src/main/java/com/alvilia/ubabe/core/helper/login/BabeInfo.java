/*
 * Child profile mapped from JSON by fastjson. Lookup helpers turn the numeric gender and grade
 * codes into display text, treating each code as a 1-based index into GENDERS or GRADES.
 */
package com.alvilia.ubabe.core.helper.login;

import com.alibaba.fastjson.annotation.JSONField;

public class BabeInfo {

    /**
     * Code 1 maps to index 0 and code 2 to index 1.
     */
    public static final String[] GENDERS = new String[]{"男", "女"};
    public static final String[] GRADES = new String[]{"幼儿园小班","幼儿园中班","幼儿园大班","小学一年级","小学二年级","小学三年级","小学四年级"
            ,"小学五年级","小学六年级","初中一年级","初中二年级","初中三年级"};
    @JSONField(name = "babe_id")
    public String id = "";
    @JSONField(name = "babe_name")
    public String name = "";
    @JSONField(name = "nick_name")
    public String nickName = "";
    @JSONField(name = "babe_gender")
    public int gender = 1;
    @JSONField(name = "babe_grade")
    public int grade;
    @JSONField(name = "babe_birthday")
    public String birthday = "";
    @JSONField(name = "babe_img")
    public String img = "";
    @JSONField(name = "relation")
    public String relation = "";
    @JSONField(name = "babe_age")
    public String age = "";
    @JSONField(name = "height_standard")
    public String heightStandard = "";
    @JSONField(name = "weight_standard")
    public String weightStandard = "";

    public String getGenderText() {
        // gender 2 reads GENDERS[1]. Zero, negative or larger codes fall back to the first entry's
        // text.
        if (gender > 0 && gender <= GENDERS.length) {
            return GENDERS[gender - 1];
        }
        return "男";
    }

    public String getGradeText() {
        // The valid range is 1 to 12; for example, grade 4 reads GRADES[3]. Any other value
        // returns an empty string.
        if (grade > 0 && grade <= GRADES.length) {
            return GRADES[grade - 1];
        }
        return "";
    }
}
