/*
 * Binds PhotoDetailActivity to Gallery116102, the Up target, with that gallery's title, photo file
 * array and asset folder.
 */
package com.Albelio.Backgroundsformessenger;

/**
 * The detail screen of {@link Gallery116102}.
 */
public class Gallery116102_Content extends PhotoDetailActivity {
    public Gallery116102_Content() {
        super(Gallery116102.class, R.string.Gallery116102_activity_title, R.array.Gallery116102_photo_files,
                "Gallery116102/gallery_710974_605259_116102");
    }
}
