// A small stand-in for the device-id library (device.id.util.DeviceIdUtils), written from the
// app's one call; not the vendor's code. It gives a stable id: ANDROID_ID when the device has a
// usable one, otherwise a random UUID kept in private preferences.
package device.id.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdUtils {

    private static final String PREFS_NAME = "device_id";
    private static final String KEY_DEVICE_ID = "device_id";
    // The id many devices of one old Android build share; not usable as a device id.
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static String deviceId;

    public static synchronized String getDeviceId(Context context) {
        if (deviceId != null) {
            return deviceId;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // fall back to the stored id
        }
        if (!TextUtils.isEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
            deviceId = androidId;
            return deviceId;
        }
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(stored)) {
            stored = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, stored).apply();
        }
        deviceId = stored;
        return deviceId;
    }
}
