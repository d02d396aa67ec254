/*
 * Helpers the gallery tests share. open builds one gallery activity by its id and drains the main
 * looper. longPressMenu drives a thumbnail's long-press dialog to the item with a given label, and
 * waitFor polls until a condition holds. GALLERY_IDS and assetFolder tie each gallery class name
 * to the asset path of its photos, so tests can compare what the app produces with the bytes in
 * assets. Every helper idles the main looper after an action, so that work posted to the main
 * thread has run before the caller asserts.
 */
package com.Albelio.Backgroundsformessenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * What the tests share: the gallery classes, and waiting for the image loader's thread.
 */
final class Screens {
    /**
     * Each id is appended to "Gallery" to name both the activity class and its asset folder, and
     * every test loops over all of them.
     */
    static final String[] GALLERY_IDS = {"116101", "116102", "116103", "116105", "116112", "116180",
            "117195", "117355", "117357", "120673", "131954"};

    /**
     * For "116101" this resolves com.Albelio.Backgroundsformessenger.Gallery116101, and it throws
     * ClassNotFoundException when no class has that name.
     */
    static Class<?> gallery(String id) throws ClassNotFoundException {
        return Class.forName("com.Albelio.Backgroundsformessenger.Gallery" + id);
    }

    static String assetFolder(String id) {
        // For "116101" this gives "Gallery116101/gallery_710974_605259_116101/". The trailing
        // slash lets a file name such as "photo1.jpg" be appended directly.
        return "Gallery" + id + "/gallery_710974_605259_" + id + "/";
    }

    @SuppressWarnings("unchecked")
    static AndromoActivity open(String id) throws ClassNotFoundException {
        // The cast is unchecked because gallery returns Class<?>. setup drives the activity
        // through create, start and resume.
        AndromoActivity activity = (AndromoActivity) Robolectric.buildActivity(
                (Class<? extends Activity>) gallery(id)).setup().get();
        // Runs what setup posted to the main thread before the activity is returned, so callers
        // see its views in place.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Long-presses the thumbnail at the position and picks the menu item with that label. */
    static void longPressMenu(AndromoActivity activity, int position, int labelId) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would make this line throw NullPointerException.
        recycler.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The long press must have shown an android.app.AlertDialog, since getLatestDialog returns
        // the most recently shown dialog.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Matches the resolved label against each item's toString, so the items must be plain
            // text labels.
            if (activity.getString(labelId).equals(items.getItemAtPosition(i).toString())) {
                shadowOf(items).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no item carries the label.
        throw new AssertionError("no menu item " + activity.getString(labelId));
    }

    /** Runs the main looper until the condition holds: the loader decodes on its own thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds in all. It idles the
        // looper each round so that results posted back from the loader's thread get delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition that became true on the last round still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Carries the same null risk as longPressMenu for a position that is not laid out.
     */
    static ImageView thumbnail(RecyclerView recycler, int position) {
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }
}
