/*
 * Robolectric tests of the entry screen. launch resolves the launcher intent declared for the
 * package and builds that activity. The tests check that the list rows match the gallery titles in
 * GALLERY_IDS order and that each row starts its gallery. They also check that Up from every
 * gallery starts Dashboard with CLEAR_TOP and finishes the gallery.
 */
package com.Albelio.Backgroundsformessenger;

import static com.Albelio.Backgroundsformessenger.Screens.GALLERY_IDS;
import static com.Albelio.Backgroundsformessenger.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the main screen lists the galleries, and Up from a gallery leads back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /** Starts what the launcher would start. */
    static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the manifest's launcher entry rather than naming Dashboard, so the test also proves
        // which screen is launched.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Runs anything that was posted to the main looper during setup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theLauncherOpensTheListOfGalleriesAndAnEntryOpensItsGallery() throws Exception {
        Activity dashboard = launch();
        assertEquals(Dashboard.class, dashboard.getClass());
        // Dashboard's content view is the ListView itself, so it is the first child of the content
        // frame.
        ListView list = (ListView) ((android.view.ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(GALLERY_IDS.length, list.getCount());
        for (int i = 0; i < GALLERY_IDS.length; i++) {
            String title = dashboard.getString(dashboard.getResources().getIdentifier(
                    "Gallery" + GALLERY_IDS[i] + "_activity_title", "string", dashboard.getPackageName()));
            assertEquals(title, list.getItemAtPosition(i));
            // Each click is checked at once against the next started intent, so the row order must
            // match GALLERY_IDS.
            shadowOf(list).performItemClick(i);
            assertEquals(Screens.gallery(GALLERY_IDS[i]).getName(),
                    shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void upFromAGalleryReturnsToTheMainScreen() throws Exception {
        for (String id : GALLERY_IDS) {
            AndromoActivity gallery = open(id);
            ActionBar actionBar = gallery.getSupportActionBar();
            // Masks the display options down to the Up bit. The id in the message names the
            // gallery that failed.
            assertEquals(id, ActionBar.DISPLAY_HOME_AS_UP, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
            shadowOf(gallery).clickMenuItem(android.R.id.home);
            Intent up = shadowOf(gallery).getNextStartedActivity();
            assertEquals(id, Dashboard.class.getName(), up.getComponent().getClassName());
            assertEquals(id, Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            assertTrue(id, gallery.isFinishing());
        }
    }
}
