// Declaration only: filled by issue 4 (home feed).
package com.alvilia.ubabe.home;

import java.util.ArrayList;
import java.util.List;

/**
 * The home feed: groups of resources, each shown by the card its type implies.
 */
public class HomeData {

    public static class ResourceItem {
        public String resourceName;

        public String resourceType;

        public List<CampItem> lessons = new ArrayList<>();

        public List<CarouselItem> items = new ArrayList<>();

        public static class CarouselItem {
            public String carouselImg;

            public String carouselTitle;

            public String carouselSchema;
        }
    }
}
