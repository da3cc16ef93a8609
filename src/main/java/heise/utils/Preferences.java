/*
 * Provides a lazily created, process-wide holder whose one method returns a device id kept under
 * device_id in the "preferences" shared preferences.
 */
package heise.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Preferences {

    private static Preferences instance;

    public static synchronized Preferences getInstance(Context context) {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    /**
     * Made once at random and kept, so it stays the same across calls and processes.
     */
    public synchronized String getUniqueDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("device_id", null);
        // synchronized keeps two threads from each making an id. apply writes to disk later, but
        // the next read sees the new value at once.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }
}
