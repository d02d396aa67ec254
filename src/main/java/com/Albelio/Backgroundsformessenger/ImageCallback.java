/*
 * Pairs a view with the asset path it asked for. imageLoaded sets the drawable only while the
 * view's tag still equals that path, then clears the tag to mark the view as filled, so later
 * results for the same path are ignored.
 */
package com.Albelio.Backgroundsformessenger;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Receives an image that {@link BitmapLoader} decoded in the background. The view may have been
 * rebound to another photo meanwhile, so the image lands only while the view's tag still names
 * this callback's asset path.
 */
public class ImageCallback {
    private final ImageView view;
    private final String assetPath;

    public ImageCallback(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    void imageLoaded(BitmapDrawable drawable) {
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
