/*
 * Full-size photo screen whose per-gallery subclasses only supply constructor arguments. onCreate
 * runs the base setup, which builds the ImageView through setContentView. It then titles the bar
 * and looks up the file named by the index_position extra in the gallery's string array, loading
 * it through BitmapLoader. Up goes to the gallery class, but only where the theme passes
 * ThemeChecker.
 */
package com.Albelio.Backgroundsformessenger;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * A gallery's detail screen: shows the full-size photo at the extra "index_position", titled
 * with the gallery's title; Up returns to the gallery.
 */
public abstract class PhotoDetailActivity extends AndromoActivity {
    /**
     * Stateless, so one instance serves every detail screen.
     */
    private static final AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();

    private final Class<?> galleryClass;
    private final int titleId;
    private final int photoArrayId;
    private final String assetFolder;

    protected ImageView photoView;

    protected PhotoDetailActivity(Class<?> galleryClass, int titleId, int photoArrayId, String assetFolder) {
        this.galleryClass = galleryClass;
        this.titleId = titleId;
        this.photoArrayId = photoArrayId;
        this.assetFolder = assetFolder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: super.onCreate calls setContentView, which creates the photoView used
        // below.
        super.onCreate(savedInstanceState);
        setToolbarTitle(titleId);
        String[] photoFiles = getResources().getStringArray(photoArrayId);
        // A missing extra means photo 0. Index 2 gives the folder, a slash and the array's third
        // entry. An index past the array's end throws.
        String path = assetFolder + "/" + photoFiles[getIntent().getIntExtra("index_position", 0)];
        // The tag is set before loading so that a background result finds the path it expects on
        // the view.
        photoView.setTag(path);
        BitmapDrawable photo = BitmapLoader.getInstance(this).loadBitmap(path, new ImageCallback(photoView, path));
        if (photo != null) {
            photoView.setImageDrawable(photo);
            // A cache hit is shown at once, and the tag is cleared to the same state the callback
            // leaves after filling a view.
            photoView.setTag(null);
        }
    }

    @Override
    protected void setContentView() {
        photoView = new ImageView(this);
        setContentView(photoView);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[]{galleryClass.getName()};
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(titleId);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
}
