/*
 * Robolectric tests of the detail screens using native graphics, so decoded bitmaps hold real
 * pixels that can be compared. tap clicks a thumbnail, checks the started intent's index_position
 * and builds the detail activity that the intent names. The tests then check the class name,
 * title, shown photo and Up back to the gallery.
 */
package com.Albelio.Backgroundsformessenger;

import static com.Albelio.Backgroundsformessenger.Screens.GALLERY_IDS;
import static com.Albelio.Backgroundsformessenger.Screens.assetFolder;
import static com.Albelio.Backgroundsformessenger.Screens.open;
import static com.Albelio.Backgroundsformessenger.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

/**
 * Tapping a thumbnail opens the gallery's detail screen on that photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoDetailTest {

    /** Taps the thumbnail and starts the detail screen that the tap asks for. */
    private static PhotoDetailActivity tap(AndromoActivity gallery, int position) throws Exception {
        RecyclerView recycler = gallery.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // rows on screen can be tapped.
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        // A default of -1 makes a missing extra fail the check instead of passing as 0.
        assertEquals(position, intent.getIntExtra("index_position", -1));
        PhotoDetailActivity detail = (PhotoDetailActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(PhotoDetailActivity.class), intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    @Test
    public void tappingAThumbnailShowsThatPhotoTitledWithTheGallery() throws Exception {
        for (String id : GALLERY_IDS) {
            AndromoActivity gallery = open(id);
            for (int position : new int[]{0, 2}) {
                final PhotoDetailActivity detail = tap(gallery, position);
                // Each detail class is named after its gallery class plus _Content.
                assertEquals(Screens.gallery(id).getName() + "_Content", detail.getClass().getName());
                assertEquals(gallery.getTitle(), detail.getSupportActionBar().getTitle());
                // The full-size photo arrives from the loader's thread, so the test polls until it
                // lands.
                waitFor(() -> detail.photoView.getDrawable() != null);
                // Position n is expected to show photo(n+1).jpg from the gallery's asset folder;
                // for example, position 2 shows photo3.jpg.
                InputStream in = detail.getAssets().open(assetFolder(id) + "photo" + (position + 1) + ".jpg");
                Bitmap expected = BitmapFactory.decodeStream(in);
                in.close();
                // sameAs compares size, configuration and pixels, which needs NATIVE graphics to
                // hold real data.
                assertTrue(id, expected.sameAs(((BitmapDrawable) detail.photoView.getDrawable()).getBitmap()));
            }
        }
    }

    @Test
    public void upFromADetailScreenReturnsToItsGallery() throws Exception {
        for (String id : GALLERY_IDS) {
            // Position 1 is tapped once per gallery. Up must then start that gallery's class with
            // CLEAR_TOP and finish the detail screen.
            PhotoDetailActivity detail = tap(open(id), 1);
            ActionBar actionBar = detail.getSupportActionBar();
            assertEquals(ActionBar.DISPLAY_HOME_AS_UP, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
            shadowOf(detail).clickMenuItem(android.R.id.home);
            Intent up = shadowOf(detail).getNextStartedActivity();
            assertEquals(Screens.gallery(id).getName(), up.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            assertTrue(detail.isFinishing());
        }
    }
}
