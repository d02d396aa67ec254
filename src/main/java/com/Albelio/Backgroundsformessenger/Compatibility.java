/*
 * A single static check of the running API level against Eclair (API 5); it is true only on older
 * platforms.
 */
package com.Albelio.Backgroundsformessenger;

import android.os.Build;

/**
 * Whether this platform can set a wallpaper at all.
 */
public final class Compatibility {
    private Compatibility() {}

    /**
     * WallpaperManager, which the galleries use, came with Android 2.0 (API 5).
     */
    public static boolean isWallpaperUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
