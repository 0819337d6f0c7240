// Declaration only: filled by issue 4 (home feed).
package com.alvilia.ubabe.home;

/**
 * A camp in a home feed group; isBuy 1 means the user is enrolled.
 */
public class CampItem {
    public String campName;

    public String startText;

    public String lecturerName;

    public String lecturerAvatar;

    public String rankName;

    public String campDesc;

    public String origPrice;

    public String currPrice;

    public String carouselImg;

    public String carouselSchema;

    public int isBuy;
}
