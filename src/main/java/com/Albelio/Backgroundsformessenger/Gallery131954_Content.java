/*
 * Binds PhotoDetailActivity to Gallery131954, the Up target, with that gallery's title, photo file
 * array and asset folder.
 */
package com.Albelio.Backgroundsformessenger;

/**
 * The detail screen of {@link Gallery131954}.
 */
public class Gallery131954_Content extends PhotoDetailActivity {
    public Gallery131954_Content() {
        super(Gallery131954.class, R.string.Gallery131954_activity_title, R.array.Gallery131954_photo_files,
                "Gallery131954/gallery_710974_605259_131954");
    }
}
