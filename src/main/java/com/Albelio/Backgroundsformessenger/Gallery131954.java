/*
 * Shows bundled image assets as a grid of thumbnails, opens a detail screen when one is tapped,
 * and offers a long-press menu to set a picture as wallpaper or share it. onCreate sizes the
 * thumbnails from the display and connects a RecyclerView to PhotoGridAdapter. The adapter's view
 * holders pass taps back through PhotoClickListener and build the context menu, which
 * onContextItemSelected routes to a permission check and applyWallpaper, or to a share chooser.
 * applyWallpaper copies the asset to public storage, gets a MediaStore Uri for it and sends a "set
 * as" chooser, falling back to WallpaperManager.setStream. wallpaperPending is shared with the
 * receiver registered in onCreate and decides whether a wallpaper-changed broadcast shows a
 * success toast.
 */
package com.Albelio.Backgroundsformessenger;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements PhotoClickListener so the adapter's view holders can hand a tapped position to
 * openPhotoDetail without holding a reference to the activity type.
 */
public class Gallery131954 extends AndromoActivity implements PhotoClickListener {
    /**
     * Static because the static nested PhotoViewHolder reads it when deciding whether to attach a
     * context menu and which items to add.
     */
    private static boolean shareEnabled = true;
    /**
     * When Compatibility reports wallpaper as unsupported, no wallpaper menu item is added and
     * applyWallpaper does nothing.
     */
    private static boolean wallpaperEnabled = (!Compatibility.isWallpaperUnsupported());

    /**
     * Shared by every instance of this screen; isParentReachable asks it about the "material"
     * theme.
     */
    private static AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();

    /**
     * -1 means not yet resolved; onCreate fills it in from GalleryIdProvider on first creation.
     */
    int sourceIndex = -1;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    PhotoGridAdapter adapter;

    private int selectedIndex = -1;
    /**
     * Photo index remembered across a storage permission request, so onRequestPermissionsResult
     * can apply the same wallpaper once access is granted.
     */
    private int pendingPosition;

    /**
     * Set to 2 before the rationale dialog is shown, so the dialog's request uses the code that
     * onRequestPermissionsResult handles.
     */
    int storagePermissionRequest;

    /**
     * True only between a direct WallpaperManager.setStream call and the wallpaper-changed
     * broadcast (or an IOException), so the receiver toasts only for changes made here.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Both values stay 0 until onCreate derives them from the display size; they are not
     * recomputed afterwards.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutType = 1; // 0 == LIST, 1 == GRID


    private Uri saveWallpaperFile(int index, boolean setAsWallpaper) {

        // The first step is to find the URI for the specified index, then get the asset file descriptor
        // from that. Then can save the file locally to the SD Card
        String assetPath = getAssetPath(index);
        // An empty path means the photo_files entry for this index is blank, so there is nothing
        // to copy.
        if (assetPath == "") return null;
        Uri assetUri = Uri.parse(assetPath);
        if (assetUri == null) return null;

        boolean isDirectoryAvailable = false;

        String fileName = assetUri.getLastPathSegment();
        // The extension keeps its leading dot, for example ".jpg", because uniqueFilePath appends
        // it directly after the base name.
        String fileExt = fileName.substring(fileName.lastIndexOf("."));

        if (setAsWallpaper) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                fileExt = ".jpg";
            }
            else {
                fileExt = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        }
        else {
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                fileExt = ".jpg";
            }
        }

        File directory;
        // API 8 and later ask the platform for the public Pictures folder; older versions build
        // the same relative folder under the external storage root by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ) {
            directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Wallpapers for messenger");
        }
        else {
            directory = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "Pictures"
                    + File.separator + "Wallpapers for messenger");
        }

        // If the folder cannot be created, FileOutputStream in copyAssetToFile throws, and the
        // method returns null through the IOException handler.
        if (!directory.exists()) {
            directory.mkdirs();
        }

        isDirectoryAvailable = directory != null;
        String localPath = (isDirectoryAvailable) ? directory.getAbsolutePath() : null;

        // Make the file name unique within the directory
        if (localPath != null) {
            localPath = uniqueFilePath(localPath, fileName, fileExt);
        }

        Uri localUri = (localPath != null) ? Uri.parse(localPath) : null;
        File file = (localUri != null) ? new File(localUri.getPath()) : null;

        if (file != null) {
            try {
                // AssetManager.openFd works only for assets stored uncompressed in the APK; for a
                // compressed asset it throws FileNotFoundException, which is an IOException and
                // ends here with null.
                copyAssetToFile(getResources().getAssets().openFd(assetPath), file);

                // Broadcast an intent so other apps like gallery will see the file
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
            }
            catch (IOException e) {
                e.printStackTrace();
                // A null result makes applyWallpaper show the "failed to set wallpaper" toast.
                return null;
            }
        }

        return localUri;
    }

    /**
     * Probes the folder for a free name by inserting a counter between the base name and the
     * extension. For example, if wallpaper.jpg and wallpaper1.jpg exist, the result is
     * wallpaper2.jpg. The name is only checked here; the file is created later by copyAssetToFile.
     */
    private static String uniqueFilePath(String path, String fileName, String fileExt) {
        String filename = fileName + fileExt;
        File file = new File(path, filename);

        // Ensure we make a unique filename if we have to; if the filename exists
        // already add a counter until we know the filename is unique
        int count = 0;
        while (file.exists()) {
            count++;
            filename = fileName + count + fileExt;
            file = new File(path, filename);
        }

        return "file://" + path + File.separator + filename;
    }

    /**
     * Streams the asset into the file in 8192-byte chunks through buffered streams; both streams
     * are closed in finally, and any IOException is logged and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException {
        InputStream is = null;
        OutputStream os = null;

        try {
            final int bufferSize = 8192;
            byte buffer[] = new byte[bufferSize];
            int read;

            is = new BufferedInputStream(asset.createInputStream(), bufferSize);
            os = new BufferedOutputStream(new FileOutputStream(file), bufferSize);

            // read returns -1 at end of stream; only the bytes actually read are written, because
            // the last chunk is usually shorter than the buffer.
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            // Closing the buffered output stream flushes its remaining bytes to disk; without the
            // close, up to one buffer of the file could be missing.
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a list position to the asset path of the full-size image. The same position also
     * indexes the thumbnail array in PhotoGridAdapter, so both arrays must list matching entries
     * in the same order. A blank entry gives "".
     */
    private String getAssetPath(int position) {
        // Get relevant wallpaper set and open it
        String wallpapers[] = getResources().getStringArray(R.array.Gallery131954_photo_files);

        if (!"".equals(wallpapers[position])) {
            return "Gallery131954/gallery_710974_605259_131954/" + wallpapers[position];
        }

        return "";
    }

    /**
     * Sets the photo at index as wallpaper by one of three routes. On Gingerbread or later, or
     * when WallpaperHelper reports a set-as intent, it saves a copy and sends an
     * ACTION_ATTACH_DATA chooser. If no activity handles that chooser, it uses WallpaperHelper's
     * fallback or writes the asset straight into WallpaperManager. Older devices without a set-as
     * intent use that direct write immediately.
     */
    private void applyWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.hasSetAsIntent()) {
                if (wallpaperEnabled) {
                    String assetPath = getAssetPath(index);
                    if (assetPath == "") return;

                    // Save the wallpaper Uri and set it with an intent
                    Uri savedUri = saveWallpaperFile(index, wallpaperEnabled);
                    // A null Uri means the copy to external storage failed, so the user is told
                    // and the chooser is not attempted.
                    if (savedUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File targetFile = new File(savedUri.getPath());
                    String targetPath = targetFile.getAbsolutePath();
                    Uri contentUri = null;

                    // Look up the media table entry for the saved image, or make one
                    ContentResolver resolver = getContentResolver();
                    // Looks for an existing media row whose DATA column equals the saved file's
                    // path, for example one created after the scan broadcast from
                    // saveWallpaperFile was processed, so a second row is not inserted.
                    Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] {
                                    MediaStore.Images.Media._ID },
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] {
                                    targetPath }, null);

                    if (c != null && c.moveToFirst()) {
                        int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if (targetFile.exists()) {
                        // No row was found, so a new one is inserted with only the file path;
                        // insert returns that row's content Uri, or null if it fails.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, targetPath);
                        contentUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    if (c != null) {
                        c.close();
                    }

                    // If neither the lookup nor the insert produced a Uri, the method ends without
                    // a chooser or a toast.
                    if (contentUri != null) {
                        // ACTION_ATTACH_DATA with an image type lists apps that offer "set as",
                        // such as wallpaper pickers; the "mimeType" extra repeats the type for
                        // handlers that read it from extras.
                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        wallpaperIntent.setDataAndType(contentUri, "image/*");
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        // The grant flags let the chosen app open the content Uri even if it has
                        // no storage access of its own.
                        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(wallpaperIntent,
                                    getString(R.string.set_as_chooser_title));

                        // Starts the chooser as a new task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException e) {
                            // Runs only when no activity could handle the chooser;
                            // WallpaperHelper's fallback takes priority over writing the asset
                            // directly.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.runFallback(this);
                            }
                            else {
                                // Failed, default to the legacy way
                                try {
                                    if (assetPath != "") {
                                        try {
                                            // Set before setStream so that the wallpaper-changed
                                            // broadcast caused by the write finds it true and
                                            // shows the success toast.
                                            wallpaperPending = true;
                                            InputStream is = getResources().getAssets().open(assetPath);
                                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                                            try {
                                                // setStream decodes the asset bytes as the new
                                                // system wallpaper without first copying them to
                                                // external storage.
                                                wpm.setStream(is);
                                            } finally {
                                                // The asset stream is closed even if setStream
                                                // throws.
                                                is.close();
                                            }

                                            getActivityTitleForAnalytics();
                                        }
                                        catch (IOException be) {
                                            // Cleared on failure so that a later wallpaper change
                                            // made by another app does not show a success toast
                                            // here.
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException npe) {
                                    // A NullPointerException on this fallback route ends the
                                    // method silently, without a toast.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            else {
                // Legacy way to set the wallpaper
                String assetPath = getAssetPath(index);
                // Direct route for older devices: the asset is read from the APK and handed to
                // WallpaperManager, so no storage permission or MediaStore row is involved.
                if (assetPath != "") {
                    try {
                        // Same ordering as the fallback route: the flag must be set before
                        // setStream so that the receiver can match the resulting broadcast.
                        wallpaperPending = true;
                        InputStream is = getResources().getAssets().open(assetPath);
                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                        try {
                            wpm.setStream(is);
                        } finally {
                            is.close();
                        }

                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity named by the Class.forName string, passing the tapped index as
     * "index_position". FLAG_ACTIVITY_CLEAR_TOP reuses an existing detail screen in the back stack
     * instead of stacking another. If the class cannot be loaded, the tap does nothing.
     */
    @Override
    public final void openPhotoDetail(int index) {
        // Open Gallery131954_Content at the selected position
        try {
            Class<?> cls = Class.forName("com.Albelio.Backgroundsformessenger.Gallery131954_Content");
            Intent innerIntent = new Intent(Gallery131954.this, cls);
            innerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            innerIntent.putExtra("index_position", index);
            ActivityNavigator.start(Gallery131954.this, innerIntent);
        }
        catch (ClassNotFoundException e) {
            return;
        }
    }

    /**
     * Inner (non-static) class so onReceive can read and clear the activity's wallpaperPending
     * flag; it is registered for ACTION_WALLPAPER_CHANGED in onCreate.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
            // Do nothing
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes not started by this screen's direct write leave the flag false and
            // are ignored; clearing it makes each write produce at most one toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isParentReachable() {
        // Delegates to the shared ThemeChecker with the "material" theme name.
        return parentChecker.isReachable(this, "material");
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Title string used as this screen's analytics name, the same resource used for the toolbar
     * title in onCreate.
     */
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery131954_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Registers the wallpaper receiver before any menu action can run, resolves the gallery id
     * once, and builds the thumbnail grid sized to the display. The content ad is loaded whether
     * or not the recycler view exists.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // Only the first onCreate of an instance queries GalleryIdProvider; a non-negative value
        // is kept.
        if (sourceIndex == -1) {
            sourceIndex = GalleryIdProvider.getGalleryId(this);
        }

        setToolbarTitle(R.string.Gallery131954_activity_title);

        // Setup the recycler view for photos to show in rows and columns
        recyclerView = findViewById(R.id.recycler);

        // If the layout has no view with the recycler id, no grid or adapter is created and only
        // the ad is loaded.
        if (recyclerView != null) {

            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Size the thumbnails so that at least three columns will always show
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // thumbnailSize starts at a third of the shorter side, and the column count is rounded
            // up when the width isn't an exact multiple. For example, on 1080x1920: min(360, 640)
            // = 360, and 1080/360 gives exactly 3 columns. On 1920x1080: min(640, 360) = 360, and
            // 1920/360 = 5 is below 5.33, so there are 6 columns.
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double)display.getWidth() / (double)thumbnailSize) {
                columnCount += 1;
            }
            // Thumbnails are resized so the columns fill the width; in the 1920-wide example
            // 1920/6 gives 320-pixel thumbnails.
            thumbnailSize = display.getWidth() / columnCount;

            // The item count and thumbnail size do not change after creation, so RecyclerView can
            // skip re-measuring itself when contents change.
            recyclerView.setHasFixedSize(true);

            // layoutType is always 1 in this class, so the grid manager with columnCount columns
            // is used; any other value falls back to a vertical list.
            switch(layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(Gallery131954.this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(Gallery131954.this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(Gallery131954.this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The activity is passed both as the context and as the click listener that receives
            // taps from the view holders.
            adapter = new PhotoGridAdapter(Gallery131954.this, thumbnailSize, Gallery131954.this);

            if (layoutType == 1) {
                // Spacing is added only in grid mode, using the 4.0F value given to
                // SpacingItemDecoration.
                SpacingItemDecoration decoration = new SpacingItemDecoration(Gallery131954.this, 4.0F);
                recyclerView.addItemDecoration(decoration);
            }

            recyclerView.setAdapter(adapter);
        }

        // The ad container is looked up by id and passed to AdLoader.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void setContentView() {
        // Supplies the screen layout that holds the recycler and the ad container looked up in
        // onCreate.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Loads the content ad again into the same container once the base class signals a delayed ad
     * load.
     */
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in onCreate; leaving the receiver registered past
        // destruction would leak it.
        unregisterReceiver(wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The menu item's id carries the adapter position and its group picks the action, both set in
     * PhotoViewHolder.onCreateContextMenu. Group 1 sets the wallpaper and group 3 shares the
     * photo. Group 2 is consumed without doing anything, and other groups go to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        final int index = item.getItemId();

        if (index != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1: {
                    // Set as wallpaper
                    if (wallpaperEnabled) {
                        // Check permission, request if needed
                        storagePermissionRequest = 2;
                        // Saved before any permission prompt, because the result arrives later in
                        // onRequestPermissionsResult, which reads only this field.
                        pendingPosition = index;
                        // If write access is already granted, the checks below are skipped and the
                        // wallpaper is applied at once.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Request permission
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Add an alert dialog to give the user an explanation of the permission
                                String question = getString(R.string.file_save_permission_request);
                                // Only the positive button requests the permission; cancel
                                // dismisses the dialog and the wallpaper is not applied.
                                DialogInterface.OnClickListener responseHandler = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery131954.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        storagePermissionRequest);
                                                break;
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(Gallery131954.this)
                                        .setMessage(question)
                                        .setPositiveButton(android.R.string.ok, responseHandler)
                                        .setNegativeButton(android.R.string.cancel, responseHandler)
                                        .create()
                                        .show();
                                // The menu action ends here; the wallpaper is applied later only
                                // if the user accepts the dialog and grants access.
                                return true;
                            }

                            // Request code 2 matches the case in onRequestPermissionsResult and
                            // the value stored in storagePermissionRequest.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                            return true;
                        }

                        applyWallpaper(pendingPosition);
                    }

                    return true;
                }

                // Consumed so the superclass does not handle it.
                case 2: {
                    return true;
                }

                case 3: {
                    // Share the photo
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetPath = getAssetPath(index);
                            // A blank asset entry means there is nothing to share, but the menu
                            // action still counts as handled.
                            if (assetPath == "") return true;

                            // The asset path is appended to a content Uri under the app's
                            // FileAssetProvider authority, so the receiving app reads the image
                            // through that provider rather than from a file.
                            Uri assetUri = Uri.parse("content://com.Albelio.Backgroundsformessenger.provider.FileAssetProvider/" + assetPath);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
                            // Wrapping the intent in a chooser makes the system show the app
                            // picker with the share_using title.
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            return true;
                        }
                    }

                    return true;
                }

                default:
                    return super.onContextItemSelected(item);
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * For code 2, access granted means the wallpaper chosen before the prompt is applied using
     * pendingPosition. A cancelled request gives empty arrays and a denial gives a non-granted
     * result; both do nothing. Other codes go to the superclass.
     */
    public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pendingPosition);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Binds the thumbnail asset names to square image cells loaded through the shared
     * BitmapLoader. Static, so it holds no implicit reference to the activity and reaches it only
     * through the listener it is given.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter {
        private BitmapLoader imageLoader = null;
        private final LayoutInflater inflater;

        /**
         * Thumbnails come from the photo_index_files array, while full-size images come from
         * photo_files in getAssetPath; both are indexed by the same position.
         */
        int photoIndexArrayRes = R.array.Gallery131954_photo_index_files;
        Resources resources;
        String photoFiles[];
        private int thumbSize;
        private PhotoClickListener listener;

        /**
         * Forwards taps to the listener and builds the long-press menu; being static, it reads the
         * activity's static share and wallpaper flags directly.
         */
        public static final class PhotoViewHolder extends
                RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View view, int thumbSize, PhotoClickListener clickListener) {
                super(view);

                this.clickListener = clickListener;

                view.setOnClickListener(this);

                // The context menu is attached only when at least one action is enabled, so a long
                // press with both flags off shows no empty menu.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }

                //noinspection ConstantConditions
                thumbnail = view.findViewById(R.id.thumbnail);
                // The thumbnail is given square layout params of thumbSize so every cell matches
                // the column width worked out in onCreate.
                if (thumbnail != null) {
                    LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // The position is read at click time rather than captured at bind time, so it
                    // matches the item currently shown in this recycled view.
                    int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id, and groups 1 and 3 match the
                // cases in onContextItemSelected.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * Reads the thumbnail array once, so the item count stays fixed for the adapter's
         * lifetime.
         */
        public PhotoGridAdapter(Context context, int thumbnailSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader = BitmapLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoIndexArrayRes);
            thumbSize = thumbnailSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            // One cell per entry in the thumbnail array.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder)holder;

            if (viewHolder != null && viewHolder.thumbnail != null) {
                // The folder prefix is the same one getAssetPath uses for the full-size images.
                String path = "Gallery131954/gallery_710974_605259_131954/" + photoFiles[position];

                ImageCallback callback = new ImageCallback(viewHolder.thumbnail, path);

                // The view is tagged with the requested path before loading. A non-null result
                // means the bitmap was available at once, so it is shown directly and the tag is
                // cleared.
                viewHolder.thumbnail.setTag(path);
                BitmapDrawable image = imageLoader.loadBitmap(path, callback);
                if (image != null) {
                    viewHolder.thumbnail.setImageDrawable(image);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Inflates with the parent but without attaching it, so the parent's layout params apply
         * while RecyclerView itself adds the view.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //noinspection ConstantConditions
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(itemView, thumbSize, listener);
        }
    }
}
