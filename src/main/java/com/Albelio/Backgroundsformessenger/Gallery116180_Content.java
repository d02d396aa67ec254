/*
 * Binds PhotoDetailActivity to Gallery116180, the Up target, with that gallery's title, photo file
 * array and asset folder.
 */
package com.Albelio.Backgroundsformessenger;

/**
 * The detail screen of {@link Gallery116180}.
 */
public class Gallery116180_Content extends PhotoDetailActivity {
    public Gallery116180_Content() {
        super(Gallery116180.class, R.string.Gallery116180_activity_title, R.array.Gallery116180_photo_files,
                "Gallery116180/gallery_710974_605259_116180");
    }
}
