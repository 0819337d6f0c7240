// Declaration only: filled by issue 3 (settings: cache size and clearing).
package com.alvilia.ubabe.core.util;

public class CacheUtils {

    public static void clearCache() {
    }

    public static String getCacheSize() {
        return null;
    }
}
