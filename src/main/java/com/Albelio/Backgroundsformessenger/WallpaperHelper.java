/*
 * Static checks a gallery can use to pick its wallpaper route. hasSetAsIntent depends on API 8,
 * hasFallback on the device manufacturer, and runFallback starts the ACTION_SET_WALLPAPER picker
 * from the given activity.
 */
package com.Albelio.Backgroundsformessenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Chooses how a gallery sets its wallpaper.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {}

    /**
     * True where the "set as" route is taken: the photo is copied to the shared Pictures folder,
     * which getExternalStoragePublicDirectory names from Android 2.2 (API 8) on, and offered to
     * the apps that take ACTION_ATTACH_DATA.
     */
    public static boolean hasSetAsIntent() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * True where the platform's own wallpaper picker can stand in for a missing "set as" app.
     * Amazon's Fire devices ship no such picker.
     */
    public static boolean hasFallback() {
        // The comparison ignores case, so any capitalisation of that manufacturer name disables
        // the fallback.
        return !"Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Opens the platform's wallpaper picker.
     */
    public static void runFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
