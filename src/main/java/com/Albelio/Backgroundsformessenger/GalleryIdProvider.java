/*
 * Reads the screen size class by masking the configuration's screenLayout with
 * SCREENLAYOUT_SIZE_MASK, which drops the other bits packed into that field. An undefined size
 * yields 0.
 */
package com.Albelio.Backgroundsformessenger;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The display mode a gallery is shown in: the screen size class of the device
 * (Configuration.SCREENLAYOUT_SIZE_SMALL to _XLARGE).
 */
public final class GalleryIdProvider {
    private GalleryIdProvider() {}

    public static int getGalleryId(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
