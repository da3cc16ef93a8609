/*
 * Holds two values that are read once, when the class loads: the device name sent with requests
 * and the server base address.
 */
package heise.remoting;

import android.os.Build;

public final class Constants {

    /**
     * Joins the two with one space; for example, manufacturer M and model X give "M X".
     */
    public static final String DEVICE_NAME = Build.MANUFACTURER + " " + Build.MODEL;

    /**
     * The Java system property "server" points WebService at another server.
     */
    public static final String SERVER = System.getProperty("server", "https://epaper.example/");

    private Constants() {
    }
}
