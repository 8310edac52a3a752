/*
 * Static accessors for device facts read from android.os.Build, the display metrics and the
 * permission state; hasPermission is what NetUtils relies on before it reads phone state.
 */
package com.altaren.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

public final class SysUtils {
    public static String getAndroidID(Context context) {
        return "";
    }

    public static final String getCpuABI() {
        return "0";
    }

    public final static String getDeviceModel() {
        return Build.MODEL;
    }

    public static final String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static final String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static final int getSDKCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns {width, height} in pixels of the current display metrics, for example {1080, 1920}
     * on a portrait phone, or {0, 0} if no metrics are available.
     */
    public static final int[] getScreenResolution(Context context) {
        int[] resolution = {0, 0};
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm != null) {
            resolution[0] = dm.widthPixels;
            resolution[1] = dm.heightPixels;
        }

        return resolution;
    }

    public static final boolean hasPermission(Context context, String permName) {
        boolean granted = false;

        // Below M there is no checkSelfPermission, so the check is made against this process's own
        // pid and uid instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            granted = context.checkPermission(permName, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        else
            granted = context.checkSelfPermission(permName) == PackageManager.PERMISSION_GRANTED;

        return granted;
    }
}
