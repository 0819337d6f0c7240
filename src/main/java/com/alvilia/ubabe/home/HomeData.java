/*
 * Plain fastjson-bound model of the /home/index response: a list of resource groups, each with a
 * type string, its camp lessons and its carousel entries, which HomeFragment renders one card per
 * group.
 */
package com.alvilia.ubabe.home;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * The home feed: groups of resources, each shown by the card its type implies.
 */
public class HomeData {

    @JSONField(name = "resource_list")
    public List<ResourceItem> resources = new ArrayList<>();

    public static class ResourceItem {
        @JSONField(name = "resource_name")
        public String resourceName;

        /**
         * Compared as a string in HomeFragment: "1" and "2" pick dedicated cards, and any other
         * value, null included, falls to the priced camp card.
         */
        @JSONField(name = "resource_type")
        public String resourceType;

        /**
         * Both lists start empty, so a response that omits the key leaves an empty list here
         * rather than null.
         */
        @JSONField(name = "lessons")
        public List<CampItem> lessons = new ArrayList<>();

        @JSONField(name = "items")
        public List<CarouselItem> items = new ArrayList<>();

        public static class CarouselItem {
            @JSONField(name = "carousel_img")
            public String carouselImg;

            @JSONField(name = "carousel_title")
            public String carouselTitle;

            @JSONField(name = "carousel_schema")
            public String carouselSchema;
        }
    }
}
