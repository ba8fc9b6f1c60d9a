/*
 * Describes the device in one string, read from Build and the context's display metrics.
 */
package cn.uc.gamesdk.core.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceUtil {

    /** Model, Android release and screen size, as "model;release;widthxheight"; "" when unreadable. */
    public static String getDeviceInfo(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return Build.MODEL + ";" + Build.VERSION.RELEASE + ";" + dm.widthPixels + "x" + dm.heightPixels;
        } catch (Exception e) {
            return "";
        }
    }
}
