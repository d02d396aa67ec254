/*
 * Binds PhotoDetailActivity to Gallery120673, the Up target, with that gallery's title, photo file
 * array and asset folder.
 */
package com.Albelio.Backgroundsformessenger;

/**
 * The detail screen of {@link Gallery120673}.
 */
public class Gallery120673_Content extends PhotoDetailActivity {
    public Gallery120673_Content() {
        super(Gallery120673.class, R.string.Gallery120673_activity_title, R.array.Gallery120673_photo_files,
                "Gallery120673/gallery_710974_605259_120673");
    }
}
