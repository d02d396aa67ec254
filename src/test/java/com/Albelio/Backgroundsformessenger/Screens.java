package com.Albelio.Backgroundsformessenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.util.function.BooleanSupplier;

/**
 * What the tests share: the gallery classes, and waiting for the image loader's thread.
 */
final class Screens {
    static final String[] GALLERY_IDS = {"116101", "116102", "116103", "116105", "116112", "116180",
            "117195", "117355", "117357", "120673", "131954"};

    static Class<?> gallery(String id) throws ClassNotFoundException {
        return Class.forName("com.Albelio.Backgroundsformessenger.Gallery" + id);
    }

    static String assetFolder(String id) {
        return "Gallery" + id + "/gallery_710974_605259_" + id + "/";
    }

    /** Runs the main looper until the condition holds: the loader decodes on its own thread. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static ImageView thumbnail(RecyclerView recycler, int position) {
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }
}
