/*
 * Measures and empties the app's internal cache folder, plus its external cache folder when shared
 * storage provides one. Both operations walk the folder trees recursively: sizes add up file
 * lengths, and clearing deletes each child depth-first while keeping the cache folders themselves.
 */
package com.alvilia.ubabe.core.util;

import com.alvilia.ubabe.core.App;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache: its internal and external cache folders (images, downloads, web pages).
 */
public class CacheUtils {

    public static void clearCache() {
        for (File dir : cacheDirs()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
    }

    /**
     * The size of every file in the cache folders: "0K" to "1023K", then "1.5M", "1.2G".
     */
    public static String getCacheSize() {
        long size = 0;
        for (File dir : cacheDirs()) {
            size += sizeOf(dir);
        }
        // Below 1 MiB, whole kilobytes are shown, rounded down: 500000 bytes gives "488K", while
        // 1572864 bytes gives "1.5M".
        if (size < 1024 * 1024) {
            return (size / 1024) + "K";
        }
        if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1fG", size / (1024.0 * 1024 * 1024));
    }

    private static File[] cacheDirs() {
        File external = App.getInstance().getExternalCacheDir();
        File internal = App.getInstance().getCacheDir();
        // getExternalCacheDir returns null when shared storage isn't available, and then only the
        // internal folder counts.
        return external == null ? new File[]{internal} : new File[]{internal, external};
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // listFiles returns null for a plain file, and also for a folder it can't list, which
            // then adds its own length instead.
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
