/*
 * Binds PhotoDetailActivity to Gallery116105, the Up target, with that gallery's title, photo file
 * array and asset folder.
 */
package com.Albelio.Backgroundsformessenger;

/**
 * The detail screen of {@link Gallery116105}.
 */
public class Gallery116105_Content extends PhotoDetailActivity {
    public Gallery116105_Content() {
        super(Gallery116105.class, R.string.Gallery116105_activity_title, R.array.Gallery116105_photo_files,
                "Gallery116105/gallery_710974_605259_116105");
    }
}
