/*
 * Binds PhotoDetailActivity to Gallery116103, the Up target, with that gallery's title, photo file
 * array and asset folder.
 */
package com.Albelio.Backgroundsformessenger;

/**
 * The detail screen of {@link Gallery116103}.
 */
public class Gallery116103_Content extends PhotoDetailActivity {
    public Gallery116103_Content() {
        super(Gallery116103.class, R.string.Gallery116103_activity_title, R.array.Gallery116103_photo_files,
                "Gallery116103/gallery_710974_605259_116103");
    }
}
