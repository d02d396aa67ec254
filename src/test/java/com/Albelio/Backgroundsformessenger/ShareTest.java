/*
 * Checks that sharing a photo from each gallery's long-press menu starts a chooser wrapping
 * ACTION_SEND. Its EXTRA_STREAM URI, read through the app's ContentResolver, must report
 * image/jpeg and yield exactly the asset's bytes. Positions 0 and 2 are shared in turn, so a
 * stream that returned the same file both times would fail. A second test shows that a content URI
 * naming an asset absent from the folder fails with FileNotFoundException.
 */
package com.Albelio.Backgroundsformessenger;

import static com.Albelio.Backgroundsformessenger.Screens.GALLERY_IDS;
import static com.Albelio.Backgroundsformessenger.Screens.assetFolder;
import static com.Albelio.Backgroundsformessenger.Screens.longPressMenu;
import static com.Albelio.Backgroundsformessenger.Screens.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * "Share" from a gallery's long-press menu, read back as the receiving app would.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The resolver routes content URIs to the providers registered for the app, so streams are
     * read the way a receiving app would read them.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * The finally block closes the stream even when reading throws.
     */
    private static byte[] read(InputStream in) throws Exception {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    private void assertShared(AndromoActivity activity, String id, String photo) throws Exception {
        // getNextStartedActivity removes the intent it returns. Calling assertShared right after
        // each share keeps each chooser paired with its own share.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/jpeg", resolver.getType(stream));
        // The id is the failure message, naming the gallery whose bytes differ.
        assertArrayEquals(id, read(activity.getAssets().open(assetFolder(id) + photo)),
                read(resolver.openInputStream(stream)));
    }

    @Test
    public void eachSharedPhotoIsReadBackWithItsOwnBytes() throws Exception {
        for (String id : GALLERY_IDS) {
            AndromoActivity activity = open(id);
            // Position 0 maps to photo1.jpg and position 2 to photo3.jpg: the file number is the
            // zero-based position plus one.
            longPressMenu(activity, 0, R.string.photo_context_menu_share);
            assertShared(activity, id, "photo1.jpg");
            longPressMenu(activity, 2, R.string.photo_context_menu_share);
            assertShared(activity, id, "photo3.jpg");
        }
    }

    @Test
    public void anUnknownAssetIsNotFound() {
        // The path is gallery 116101's asset folder with a photo name the test expects to be
        // absent, so opening it must fail rather than return an empty stream.
        Uri unknown = Uri.parse("content://com.Albelio.Backgroundsformessenger.provider.FileAssetProvider/"
                + assetFolder("116101") + "photo9.jpg");
        assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(unknown));
    }
}
