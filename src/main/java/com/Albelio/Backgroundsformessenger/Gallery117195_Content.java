/*
 * Binds PhotoDetailActivity to Gallery117195, the Up target, with that gallery's title, photo file
 * array and asset folder.
 */
package com.Albelio.Backgroundsformessenger;

/**
 * The detail screen of {@link Gallery117195}.
 */
public class Gallery117195_Content extends PhotoDetailActivity {
    public Gallery117195_Content() {
        super(Gallery117195.class, R.string.Gallery117195_activity_title, R.array.Gallery117195_photo_files,
                "Gallery117195/gallery_710974_605259_117195");
    }
}
