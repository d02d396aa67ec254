/*
 * Binds PhotoDetailActivity to Gallery117355, the Up target, with that gallery's title, photo file
 * array and asset folder.
 */
package com.Albelio.Backgroundsformessenger;

/**
 * The detail screen of {@link Gallery117355}.
 */
public class Gallery117355_Content extends PhotoDetailActivity {
    public Gallery117355_Content() {
        super(Gallery117355.class, R.string.Gallery117355_activity_title, R.array.Gallery117355_photo_files,
                "Gallery117355/gallery_710974_605259_117355");
    }
}
