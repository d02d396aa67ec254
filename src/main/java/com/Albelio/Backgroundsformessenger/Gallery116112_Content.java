/*
 * Binds PhotoDetailActivity to Gallery116112, the Up target, with that gallery's title, photo file
 * array and asset folder.
 */
package com.Albelio.Backgroundsformessenger;

/**
 * The detail screen of {@link Gallery116112}.
 */
public class Gallery116112_Content extends PhotoDetailActivity {
    public Gallery116112_Content() {
        super(Gallery116112.class, R.string.Gallery116112_activity_title, R.array.Gallery116112_photo_files,
                "Gallery116112/gallery_710974_605259_116112");
    }
}
