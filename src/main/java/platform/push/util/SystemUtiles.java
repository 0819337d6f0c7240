/*
 * Detects the device ROM from system properties read through SystemPropertyUtils, counting a
 * property as present when its value is non-empty. Each check runs once and caches its answer in a
 * static Boolean, where null means not yet checked, and returns that cached answer afterwards.
 */
package platform.push.util;

import android.os.Build;
import android.text.TextUtils;

import com.alvilia.ubabe.core.App;
import com.alvilia.ubabe.core.util.SystemPropertyUtils;

import java.util.Locale;

/**
 * ROM detection from system properties: MIUI (Xiaomi), EMUI (Huawei), Flyme (Meizu).
 */
public class SystemUtiles {

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_DISPLAY_ID = "ro.build.display.id";
    private static final String KEY_FLYME_PUBLISHED = "ro.flyme.published";

    private static Boolean miui;
    private static Boolean emui;
    private static Boolean flyme;

    public static boolean isMIUI() {
        if (miui == null) {
            // Either key being non-empty is enough, and || skips the second read when the first
            // key is set.
            miui = hasProperty(KEY_MIUI_VERSION_NAME) || hasProperty(KEY_MIUI_VERSION_CODE);
        }
        return miui;
    }

    public static boolean isEMUI() {
        if (emui == null) {
            emui = hasProperty(KEY_EMUI_VERSION) || hasProperty(KEY_EMUI_API_LEVEL);
        }
        return emui;
    }

    public static boolean isFLYME() {
        if (flyme == null) {
            String displayId = getProperty(KEY_DISPLAY_ID);
            // An empty display id property falls back to Build.DISPLAY.
            if (TextUtils.isEmpty(displayId)) {
                displayId = Build.DISPLAY;
            }
            // The match ignores case, so any id containing "FLYME" or "flyme" counts. Failing
            // that, a non-empty published property alone is enough.
            flyme = (displayId != null && displayId.toLowerCase(Locale.US).contains("flyme"))
                    || hasProperty(KEY_FLYME_PUBLISHED);
        }
        return flyme;
    }

    private static boolean hasProperty(String key) {
        return !TextUtils.isEmpty(getProperty(key));
    }

    private static String getProperty(String key) {
        // Any reflective failure (or no Application yet) reads as "".
        return SystemPropertyUtils.getSystemProperty(App.getInstance(), key);
    }
}
