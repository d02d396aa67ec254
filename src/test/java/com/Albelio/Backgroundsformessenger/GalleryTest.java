/*
 * Robolectric tests of the gallery screens, driven through the Screens helpers. Each gallery must
 * show its title and a three-item thumbnail grid whose drawables are the loader's cached images. A
 * late decode must not overwrite a rebound view, and column count and cell size must follow the
 * screen width. The loader's static instance is cleared before each test so that no cache carries
 * over.
 */
package com.Albelio.Backgroundsformessenger;

import static com.Albelio.Backgroundsformessenger.Screens.GALLERY_IDS;
import static com.Albelio.Backgroundsformessenger.Screens.assetFolder;
import static com.Albelio.Backgroundsformessenger.Screens.open;
import static com.Albelio.Backgroundsformessenger.Screens.thumbnail;
import static com.Albelio.Backgroundsformessenger.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Opening a gallery: its titled grid of its own thumbnails, laid out from the screen size.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Before
    public void newLoader() {
        // One loader lives for the app; each test is a new app.
        ReflectionHelpers.setStaticField(BitmapLoader.class, "instance", null);
    }

    /**
     * Looks a resource up by name so that one loop can cover every gallery id.
     */
    static int resource(Activity activity, String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @Test
    public void eachGalleryShowsItsTitleAndItsOwnThumbnails() throws Exception {
        for (String id : GALLERY_IDS) {
            final AndromoActivity activity = open(id);
            assertEquals(activity.getString(resource(activity, "Gallery" + id + "_activity_title", "string")),
                    activity.getSupportActionBar().getTitle());
            final RecyclerView recycler = activity.findViewById(R.id.recycler);
            String[] thumbs = activity.getResources().getStringArray(
                    resource(activity, "Gallery" + id + "_photo_index_files", "array"));
            assertEquals(3, thumbs.length);
            assertEquals(thumbs.length, recycler.getAdapter().getItemCount());
            // Decodes run on the loader's own thread, so the test waits until all three views have
            // drawables.
            waitFor(() -> thumbnail(recycler, 0).getDrawable() != null && thumbnail(recycler, 1).getDrawable() != null
                    && thumbnail(recycler, 2).getDrawable() != null);
            for (int i = 0; i < thumbs.length; i++) {
                // After the wait each path is cached, so loadBitmap returns at once and the null
                // callback is never used. assertSame checks that the view holds the very cached
                // object.
                assertSame(id, BitmapLoader.getInstance(activity).loadBitmap(assetFolder(id) + thumbs[i], null),
                        thumbnail(recycler, i).getDrawable());
            }
        }
    }

    @Test
    public void aLateImageDoesNotLandOnAViewReboundToAnotherPhoto() throws Exception {
        AndromoActivity activity = open("116105");
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Clears the loader again so the thumbnails the open gallery cached are gone and every
        // bind below starts a decode.
        newLoader();
        RecyclerView.Adapter adapter = new Gallery116105.PhotoGridAdapter(activity, 100, (Gallery116105) activity);
        final ImageView second = bound(adapter, recycler, 1);
        // Waits until position 1's image is decoded, cached and delivered, so the rebind below is
        // a cache hit.
        waitFor(() -> second.getTag() == null);

        // Bound to photo 1 and at once rebound to photo 2, which is cached: photo 1 comes later.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
        adapter.bindViewHolder(holder, 0);
        // This bind finds position 1 in the cache and clears the tag while the decode for position
        // 0 is still pending.
        adapter.bindViewHolder(holder, 1);
        ImageView rebound = holder.itemView.findViewById(R.id.thumbnail);
        final ImageView first = bound(adapter, recycler, 0);
        // The single worker and the main looper both run work in order. Once this later request
        // for position 0 has been delivered, the rebound view's earlier callback has run too, and
        // it was ignored because the tag no longer matched.
        waitFor(() -> first.getTag() == null);

        assertSame(second.getDrawable(), rebound.getDrawable());
        assertNull(rebound.getTag());
    }

    private static ImageView bound(RecyclerView.Adapter adapter, RecyclerView recycler, int position) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView.findViewById(R.id.thumbnail);
    }

    /**
     * Checks every gallery's span count and the first thumbnail's layout width and height in
     * pixels.
     */
    private static void assertGrid(int columns, int thumbnailSize) throws Exception {
        for (String id : GALLERY_IDS) {
            AndromoActivity activity = open(id);
            RecyclerView recycler = activity.findViewById(R.id.recycler);
            assertEquals(id, columns, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
            assertEquals(id, thumbnailSize, thumbnail(recycler, 0).getLayoutParams().width);
            assertEquals(id, thumbnailSize, thumbnail(recycler, 0).getLayoutParams().height);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void portraitGridHasThreeColumnsOfAThirdOfTheWidth() throws Exception {
        // xxhdpi is density 3, so 360 dp is 1080 px, and three columns give 360 px cells.
        assertGrid(3, 360);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-xxhdpi")
    public void landscapeGridRoundsTheColumnCountUp() throws Exception {
        // 640 dp at density 3 is 1920 px. Since 1920 / 360 = 5.33, rounding up gives the expected
        // six columns, each 1920 / 6 = 320 px.
        assertGrid(6, 320);
    }
}
