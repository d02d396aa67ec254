/*
 * Exercises "Set as wallpaper" from each gallery's long-press menu. With write permission, the
 * photo is copied into the public Pictures folder "Wallpapers for messenger" under the first free
 * name among wallpaper.jpg, wallpaper1.jpg and so on. The copy is announced to the media scanner
 * and offered through a chooser wrapping ACTION_ATTACH_DATA on a media-store URI. Without the
 * permission, request code 2 is raised, possibly after a rationale dialog, and only a granted
 * result goes on to set the photo. When nothing takes the chooser, the ACTION_SET_WALLPAPER picker
 * starts, or on an Amazon device the bitmap is set directly and one toast confirms it.
 */
package com.Albelio.Backgroundsformessenger;

import static com.Albelio.Backgroundsformessenger.Screens.GALLERY_IDS;
import static com.Albelio.Backgroundsformessenger.Screens.assetFolder;
import static com.Albelio.Backgroundsformessenger.Screens.longPressMenu;
import static com.Albelio.Backgroundsformessenger.Screens.open;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * "Set as wallpaper" from a gallery's long-press menu.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;
    private File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The folder lives in external storage and persists across the gallery loops of a test,
        // which is why most loops empty it first.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Wallpapers for messenger");
    }

    private void emptyFolder() {
        // listFiles returns null while the folder does not exist yet, and the loop condition
        // allows for that. Only the entries are deleted, never the folder itself.
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * Reads the original asset, so the saved copy can be compared byte for byte.
     */
    private byte[] asset(String id, String file) throws Exception {
        InputStream in = app.getAssets().open(assetFolder(id) + file);
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    /** The started "set as" chooser: returns the media-store URI it offers. */
    private static Uri setAsChooser(AndromoActivity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // Masking with both grant bits checks that read and write access are both granted, while
        // allowing other flags.
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        assertEquals(grants, attach.getFlags() & grants);
        // The URI must sit under the external images content URI, so the copy must have been
        // entered in the media store and not offered by file path.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        return attach.getData();
    }

    private void assertScanned(File file) {
        // Every broadcast sent in the test is kept, so finding one scan request whose path matches
        // the file is enough.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())
                    && file.getPath().equals(broadcast.getData().getPath())) {
                return;
            }
        }
        throw new AssertionError("not scanned: " + file);
    }

    @Test
    public void settingTwoPhotosCopiesEachAndOffersItToTheSetAsApps() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        for (String id : GALLERY_IDS) {
            emptyFolder();
            AndromoActivity activity = open(id);
            longPressMenu(activity, 0, R.string.photo_context_menu_wallpaper);
            Uri first = setAsChooser(activity);
            longPressMenu(activity, 2, R.string.photo_context_menu_wallpaper);
            Uri second = setAsChooser(activity);

            // Distinct URIs show that the second set made its own media-store entry rather than
            // reusing the first.
            assertNotEquals(id, first, second);
            // With the folder emptied, the first copy takes the unnumbered name and the second
            // takes number 1.
            File wallpaper = new File(folder, "wallpaper.jpg");
            File wallpaper1 = new File(folder, "wallpaper1.jpg");
            assertArrayEquals(id, asset(id, "photo1.jpg"), Files.readAllBytes(wallpaper.toPath()));
            assertArrayEquals(id, asset(id, "photo3.jpg"), Files.readAllBytes(wallpaper1.toPath()));
            assertScanned(wallpaper);
            assertScanned(wallpaper1);
        }
    }

    @Test
    public void copiesTakeTheFirstFreeNumber() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        for (String id : GALLERY_IDS) {
            emptyFolder();
            folder.mkdirs();
            // With wallpaper.jpg and wallpaper2.jpg already present, the two copies must land in
            // wallpaper1.jpg and then wallpaper3.jpg. Numbering fills gaps before going past the
            // highest existing number.
            new File(folder, "wallpaper.jpg").createNewFile();
            new File(folder, "wallpaper2.jpg").createNewFile();
            AndromoActivity activity = open(id);
            // The same position is pressed twice, so both copies must hold photo2.jpg.
            longPressMenu(activity, 1, R.string.photo_context_menu_wallpaper);
            longPressMenu(activity, 1, R.string.photo_context_menu_wallpaper);
            assertArrayEquals(id, asset(id, "photo2.jpg"), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
            assertArrayEquals(id, asset(id, "photo2.jpg"), Files.readAllBytes(new File(folder, "wallpaper3.jpg").toPath()));
        }
    }

    /** The permission request is all that was started. */
    private static void assertRequested(AndromoActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 2 is the request code the activity uses for this permission, and the other tests feed it
        // back to onRequestPermissionsResult.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        // The permission request is recorded as a started activity with
        // ACTION_REQUEST_PERMISSIONS. The null that follows shows that no chooser started before
        // the grant.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutPermissionItIsRequestedAndTheGrantSetsTheChosenPhoto() throws Exception {
        for (String id : GALLERY_IDS) {
            emptyFolder();
            AndromoActivity activity = open(id);
            longPressMenu(activity, 1, R.string.photo_context_menu_wallpaper);
            assertRequested(activity);

            // Granting in the shadow before delivering the result means any recheck of the
            // permission also passes.
            shadowOf(app).grantPermissions(WRITE);
            activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
            setAsChooser(activity);
            assertArrayEquals(id, asset(id, "photo2.jpg"), Files.readAllBytes(new File(folder, "wallpaper.jpg").toPath()));
            // Denied again, so the next gallery's loop starts without the permission and has to
            // request it anew.
            shadowOf(app).denyPermissions(WRITE);
        }
    }

    @Test
    public void aDeniedOrEmptyResultSetsNothing() throws Exception {
        for (String id : GALLERY_IDS) {
            emptyFolder();
            AndromoActivity activity = open(id);
            longPressMenu(activity, 1, R.string.photo_context_menu_wallpaper);
            assertRequested(activity);
            // A denial and then an empty result, the form a cancelled request takes. Neither may
            // start anything or write a file.
            activity.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
            activity.onRequestPermissionsResult(2, new String[0], new int[0]);
            assertNull(id, shadowOf(activity).getNextStartedActivity());
            assertFalse(id, new File(folder, "wallpaper.jpg").exists());
        }
    }

    @Test
    public void whereTheRationaleIsDueOnlyItsOkRequestsThePermission() throws Exception {
        // With a rationale due, the menu item shows the rationale dialog first instead of
        // requesting the permission at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        for (String id : GALLERY_IDS) {
            AndromoActivity activity = open(id);
            longPressMenu(activity, 1, R.string.photo_context_menu_wallpaper);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog must carry the rationale text. Its negative button then closes it without
            // a request, so no request is recorded.
            assertEquals(activity.getString(R.string.file_save_permission_request),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(id, shadowOf(activity).getLastRequestedPermission());

            // A second long press brings the rationale back, and this time its positive button
            // raises the same request as when no rationale is due.
            longPressMenu(activity, 1, R.string.photo_context_menu_wallpaper);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertRequested(activity);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void whereNoAppTakesTheChooserThePickerOrTheDirectSetIsUsed() throws Exception {
        shadowOf(app).grantPermissions(WRITE);
        // Starting an intent that no activity resolves now fails instead of being recorded, and
        // that is how the chooser is left without a taker here.
        shadowOf(app).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        // Only ACTION_SET_WALLPAPER gets a resolving activity, so the picker can start while the
        // chooser cannot.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(app);
        for (String id : GALLERY_IDS) {
            AndromoActivity activity = open(id);
            // Any manufacturer other than Amazon takes the picker path.
            ShadowBuild.setManufacturer("Google");
            longPressMenu(activity, 0, R.string.photo_context_menu_wallpaper);
            assertEquals(id, Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());

            // Fire devices have no picker: the photo is set directly.
            ShadowBuild.setManufacturer("Amazon");
            // Resetting the toast count makes the single-toast check below count only this
            // gallery's direct set.
            ShadowToast.reset();
            longPressMenu(activity, 2, R.string.photo_context_menu_wallpaper);
            byte[] photo = asset(id, "photo3.jpg");
            // Decodes the asset and compares its pixels with the system wallpaper held by the
            // shadow, which needs native graphics for real decoding. A match proves photo3 itself
            // was set.
            assertTrue(id, BitmapFactory.decodeByteArray(photo, 0, photo.length)
                    .sameAs(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM)));
            // Two wallpaper-changed broadcasts must still produce one toast, so the confirmation
            // shows once per direct set rather than once per broadcast.
            activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(id, 1, ShadowToast.shownToastCount());
            assertEquals(id, activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        }
    }
}
