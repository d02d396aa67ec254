/*
 * Binds PhotoDetailActivity to Gallery117357, the Up target, with that gallery's title, photo file
 * array and asset folder.
 */
package com.Albelio.Backgroundsformessenger;

/**
 * The detail screen of {@link Gallery117357}.
 */
public class Gallery117357_Content extends PhotoDetailActivity {
    public Gallery117357_Content() {
        super(Gallery117357.class, R.string.Gallery117357_activity_title, R.array.Gallery117357_photo_files,
                "Gallery117357/gallery_710974_605259_117357");
    }
}
