/*
 * Binds PhotoDetailActivity to Gallery116101, the Up target, with that gallery's title, photo file
 * array and asset folder.
 */
package com.Albelio.Backgroundsformessenger;

/**
 * The detail screen of {@link Gallery116101}.
 */
public class Gallery116101_Content extends PhotoDetailActivity {
    public Gallery116101_Content() {
        super(Gallery116101.class, R.string.Gallery116101_activity_title, R.array.Gallery116101_photo_files,
                "Gallery116101/gallery_710974_605259_116101");
    }
}
