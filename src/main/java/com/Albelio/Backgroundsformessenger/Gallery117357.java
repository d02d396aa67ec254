/*
 * Shows the gallery's bundled asset photos as a grid of square thumbnails and opens a detail
 * screen when one is tapped. A long press opens a context menu that can set the photo as wallpaper
 * or share it. For wallpaper, onContextItemSelected first makes sure storage write permission is
 * held, keeping the chosen index in selectedPosition across the permission request, and then calls
 * applyWallpaper. applyWallpaper either streams the asset straight into WallpaperManager or copies
 * it into the public Pictures folder, finds or creates its media store row and offers an
 * ATTACH_DATA chooser. wallpaperPending links the direct route to the WALLPAPER_CHANGED receiver,
 * which shows a success toast; the receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.Albelio.Backgroundsformessenger;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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

public class Gallery117357 extends AndromoActivity implements PhotoClickListener {

    /**
     * The same instance is registered in onCreate and unregistered in onDestroy;
     * unregisterReceiver needs that exact object.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * -1 means no gallery id yet; onCreate fills it from GalleryIdProvider only while it is still
     * -1.
     */
    int galleryIndex = -1;
    private int itemWidth = 0;
    private int selectedIndex = -1;
    /**
     * Photo index chosen from the context menu, kept so onRequestPermissionsResult can apply it
     * after the permission dialog returns.
     */
    private int selectedPosition;
    private int spanCount = 0;
    /**
     * True while a direct WallpaperManager write is in progress; the receiver shows the success
     * toast only when this is set, then clears it.
     */
    private boolean wallpaperPending = false;

    // 0 = list, 1 = grid
    private int layoutMode = 1;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    PhotoGridAdapter adapter;
    /**
     * Shared by all instances and created once in the static initializer; isParentReachable asks
     * it about this activity.
     */
    private static AndromoActivity.ThemeChecker parentChecker;

    /**
     * Set to 2 before the rationale dialog so that its OK button requests with the code that
     * onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    private static boolean wallpaperEnabled;
    private static boolean shareEnabled;

    static {
        // shareEnabled is assigned nowhere else in this class, so the share entry is always
        // offered.
        shareEnabled = true;
        // Worked out once when the class loads; when false, the wallpaper menu entry is not added
        // and no wallpaper code runs.
        wallpaperEnabled = !Compatibility.isWallpaperUnsupported();
        parentChecker = new AndromoActivity.ThemeChecker();
    }

    private Uri prepareWallpaperUri(int position, boolean forWallpaperSet) {
        String path = getPhotoPath(position);
        Uri wallpaperUri = null;
        if (path != "") {
            Uri assetUri = Uri.parse(path);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension includes the dot, for example ".png" from "sunset.png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (forWallpaperSet) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        extension = ".jpg";
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        extension = ".jpg";
                        fileName = "image";
                    }
                }
                File picsFolder;
                // API 8 and later provide the public Pictures directory; older releases build the
                // same layout by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picsFolder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers for messenger");
                } else {
                    picsFolder = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" +
                            File.separator + "Wallpapers for messenger");
                }

                // mkdirs also creates any missing parent folders.
                if (!picsFolder.exists()) {
                    picsFolder.mkdirs();
                }

                String filePath = null;
                File copyFile = null;
                String folderPath = picsFolder.getAbsolutePath();
                if (folderPath != null) {
                    filePath = uniqueFileUri(folderPath, fileName, extension);
                }

                if (filePath != null) {
                    wallpaperUri = Uri.parse(filePath);
                    if (wallpaperUri != null) {
                        copyFile = new File(wallpaperUri.getPath());
                    }
                }

                if (copyFile != null) {
                    try {
                        // openFd takes the asset-relative path that getPhotoPath returns.
                        AssetFileDescriptor fd = getResources().getAssets().openFd(path);
                        copyAssetToFile(fd, copyFile);
                        // Asks the media scanner to add the new file; applyWallpaper then looks
                        // for the file in the media store by this path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri));
                    } catch (IOException exception) {
                        exception.printStackTrace();
                        // A null return makes applyWallpaper show the failure toast and stop.
                        return null;
                    }
                }
            }
        }

        return wallpaperUri;
    }

    private static String uniqueFileUri(String folderPath, String fileName, String extension) {

        /**
         *  File naming of image/wallpaper
         */

        File file = new File(folderPath, fileName + extension);

        int counter = 0;
        while (file.exists()) {
            counter++;
            file = new File(folderPath, fileName + counter + extension);
        }

        return "file://" + folderPath + File.separator + file.getName();
    }

    /**
     * Copies the asset into copyFile in 8 KB chunks. Any IOException is printed and thrown again
     * to the caller. Both streams are closed in the finally block, even after a failure, and a
     * failure while closing is thrown as well.
     */
    private static void copyAssetToFile(AssetFileDescriptor fd, File copyFile) throws IOException {

        InputStream assetIn = null;
        OutputStream fileOut = null;

        try {
            byte[] buffer = new byte[8192];
            assetIn = new BufferedInputStream(fd.createInputStream());
            fileOut = new BufferedOutputStream(new FileOutputStream(copyFile));
            int length;
            // read returns -1 at the end of the asset, and writing only length bytes leaves out
            // stale buffer contents from the last, shorter chunk.
            while ((length = assetIn.read(buffer)) != -1) {
                fileOut.write(buffer, 0, length);
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            throw exception;
        } finally {
            try {
                if (assetIn != null) {
                    assetIn.close();
                }

                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
                throw exception;
            }
        }
    }

    /**
     * Turns a grid position into a path relative to the assets root, inside this gallery's asset
     * folder, or returns an empty string when that array entry is blank. The position must lie
     * within the photo_files array, and grid positions index both this array and the adapter's
     * thumbnail array, so both must list the photos in the same order.
     */
    private String getPhotoPath(int position) {
        final String[] pathArray = getResources().getStringArray(R.array.Gallery117357_photo_files);
        if (!"".equals(pathArray[position])) {
            return "Gallery117357/gallery_710974_605259_117357/" + pathArray[position];
        } else {
            return "";
        }
    }

    /**
     * Sets the photo at position as wallpaper by one of two routes. Below API 9, when
     * WallpaperHelper has no set-as intent, the asset is written directly with
     * WallpaperManager.setStream. Otherwise the asset is copied to shared storage and offered to
     * other apps through an ATTACH_DATA chooser. A blank photo entry does nothing on either route.
     */
    private void applyWallpaper(int position) {
        if (wallpaperEnabled) {
            // On API levels below 9 without the set-as route, the asset is streamed straight into
            // WallpaperManager. No copy or chooser is involved.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                    !WallpaperHelper.hasSetAsIntent()) {

                String path = getPhotoPath(position);
                if (path != "") {
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast that follows
                        // shows the success toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            // Closes the asset stream even when setStream throws.
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException exception) {
                        // Cleared on failure so that a later wallpaper change made elsewhere does
                        // not show a false success toast.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    String path = getPhotoPath(position);
                    if (path != "") {
                        // Calls prepareWallpaperUri with true, so the copy is named wallpaper,
                        // wallpaper1 and so on, keeping the asset's extension.
                        Uri wallpaperUri = prepareWallpaperUri(position, wallpaperEnabled);
                        if (wallpaperUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File wallpaperFile = new File(wallpaperUri.getPath());
                        String wallpaperPath = wallpaperFile.getAbsolutePath();
                        String[] projection = new String[]{BaseColumns._ID};

                        // Looks up the copy by its absolute path in the DATA column to reuse any
                        // media store row already made for it, such as one added by the scan that
                        // prepareWallpaperUri requested.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection, MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[]{wallpaperPath}, null);

                        Uri processedWallpaperUri = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(BaseColumns._ID);
                            int imageId = cursor.getInt(columnIndex);
                            Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            // Gives a content URI of the form images/media/<id> that receiving
                            // apps can open.
                            processedWallpaperUri = Uri.withAppendedPath(baseUri, String.valueOf(imageId));
                        } else {
                            // When no row exists yet (the requested scan may not have run), a row
                            // is inserted directly, but only if the copied file is really on disk.
                            if (wallpaperFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, wallpaperPath);
                                processedWallpaperUri = getContentResolver().insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }

                        if (cursor != null) {
                            cursor.close();
                        }

                        // When no media store URI could be found or made, nothing more happens and
                        // no toast is shown.
                        if (processedWallpaperUri != null) {
                            Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            setAsIntent.setDataAndType(processedWallpaperUri, "image/*");
                            setAsIntent.putExtra("mimeType", "image/*");
                            // The read and write grants let the chosen app open the media store URI.
                            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chooser in its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException activityException) {
                                // When no app takes ATTACH_DATA, the WallpaperHelper fallback is tried first.
                                // Failing that, the wallpaper is set directly from the asset, with
                                // the same pending flag handling as the old-API path.
                                if (WallpaperHelper.hasFallback()) {
                                    // Tried only when no activity handles the chooser intent.
                                    WallpaperHelper.runFallback(this);
                                } else {
                                    try {
                                        if (path != "") {
                                            try {
                                                // Repeats the direct route: it sets the pending flag
                                                // first and clears it with a failure toast if
                                                // reading the asset fails.
                                                wallpaperPending = true;
                                                InputStream stream = getResources().getAssets().open(path);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException exception) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException nullPointerException) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void openPhotoDetail(int position) {
        try {
            Class detailClass = Class.forName("com.Albelio.Backgroundsformessenger.Gallery117357_Content");
            Intent displayActivityIntent = new Intent(Gallery117357.this, detailClass);
            displayActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            displayActivityIntent.putExtra("index_position", position);
            ActivityNavigator.start(Gallery117357.this, displayActivityIntent);
        } catch (ClassNotFoundException exception) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Used as the activity title for analytics.
        return getString(R.string.Gallery117357_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Passes "material" to the shared checker to decide whether the parent screen can be
        // reached.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = item.getItemId();
        // NO_POSITION (-1) means the holder had no adapter position when the menu was built, so
        // the base class handles the item.
        if (index == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            default:
                return super.onContextItemSelected(item);
            case 1:
                if (wallpaperEnabled) {
                    permissionRequestCode = 2;
                    selectedPosition = index;
                    // Write permission is needed because prepareWallpaperUri copies the photo into
                    // public external storage.
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // When a rationale is due, the request is made only after the user presses
                        // OK; Cancel just closes the dialog.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String rationaleMessage = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        default:
                                            return;
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery117357.this,
                                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            return;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            return;
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationaleMessage)
                                    .setPositiveButton(android.R.string.ok, clickListener)
                                    .setNegativeButton(android.R.string.cancel, clickListener)
                                    .create().show();
                        } else {
                            // Uses the same code, 2, that onRequestPermissionsResult checks.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    } else {
                        // Permission is already held, so the wallpaper is applied at once.
                        applyWallpaper(selectedPosition);
                    }
                }
                return true;
            case 2:
                return true;
            case 3:
                // Shares the photo through ACTION_SEND as image/jpeg. EXTRA_STREAM is a content
                // URI made of the file asset provider's authority followed by the asset path. For
                // a blank photo entry, no intent is started.
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String imgUri = getPhotoPath(index);
                        if (imgUri != "") {
                            shareIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://com.Albelio.Backgroundsformessenger.provider.FileAssetProvider/" + imgUri));
                            Intent chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            shareIntent = chooserIntent;
                        } else {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, wallpaperIntentFilter);

        if (galleryIndex == -1) {
            galleryIndex = GalleryIdProvider.getGalleryId(this);
        }

        setToolbarTitle(R.string.Gallery117357_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Column width starts as one third of the shorter screen side. On a 1080 x 1920 screen
            // this gives min(360, 640) = 360, 1080 / 360 = 3 columns, and a width of 360. On 1920
            // x 1080 it gives 360, then 1920 / 360 = 5, which is rounded up to 6 because 5.33 > 5,
            // and a width of 320.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemWidth;
            double targetCount = (double) display.getWidth() / itemWidth;
            // Rounding the column count up keeps each column no wider than a third of the shorter
            // side.
            if (spanCount < targetCount) {
                spanCount++;
            }
            // Recomputed from the final column count so the columns fill the width, less any
            // remainder from integer division.
            itemWidth = display.getWidth() / spanCount;
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            PhotoGridAdapter photoAdapter = new PhotoGridAdapter(this, itemWidth, this);
            adapter = photoAdapter;

            if (layoutMode == 1) {
                // Spacing between cells is added only in grid mode.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(photoAdapter);
        }

        // Loads an ad into the content ad container; onDelayedAdLoad repeats this later.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(selectedPosition);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Inner class so it can read and clear the activity's wallpaperPending flag. Wallpaper changes
     * made while no direct write is pending produce no toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Static adapter that shows one square thumbnail per entry of the photo_index_files array. The
     * size comes from the activity's computed item width, and taps and menus go to the given
     * PhotoClickListener.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter {

        private BitmapLoader imageLoader = null;
        private final LayoutInflater inflater;
        Resources resources;
        int photoArrayId = R.array.Gallery117357_photo_index_files;
        String[] photoFiles;
        private PhotoClickListener clickListener;
        private int thumbnailSize;

        public PhotoGridAdapter(Context context, int size, PhotoClickListener newListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = BitmapLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            thumbnailSize = size;
            clickListener = newListener;
        }

        @Override
        public final int getItemCount() {
            // The number of cells equals the number of entries in the index array.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because onCreateViewHolder only ever returns ThumbnailViewHolder.
            ThumbnailViewHolder thumbHolder = (ThumbnailViewHolder) holder;
            if (thumbHolder != null && thumbHolder.thumbnail != null) {
                String imagePath = "Gallery117357/gallery_710974_605259_117357/" + photoFiles[position];
                ImageCallback callback = new ImageCallback(thumbHolder.thumbnail, imagePath);
                // The tag is set to the requested path before loading; ImageCallback gets the same
                // view and path.
                thumbHolder.thumbnail.setTag(imagePath);

                BitmapDrawable bitmapDrawable = imageLoader.loadBitmap(imagePath, callback);
                // When loadBitmap returns a drawable at once, it is shown right away and the tag
                // is cleared; otherwise the view is left to the callback.
                if (bitmapDrawable != null) {
                    thumbHolder.thumbnail.setImageDrawable(bitmapDrawable);
                    thumbHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent for its layout params but not attached, since RecyclerView
            // attaches item views itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(view, thumbnailSize, clickListener);
        }

        /**
         * Sizes each entry's thumbnail to a square of the given side, sends taps to the listener,
         * and builds the long-press menu.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public ThumbnailViewHolder(View entryView, int size, PhotoClickListener clickListener) {
                super(entryView);
                listener = clickListener;
                entryView.setOnClickListener(this);

                // The context menu listener is registered only when at least one menu action is
                // available.
                if (wallpaperEnabled || shareEnabled) {
                    entryView.setOnCreateContextMenuListener(this);
                }

                thumbnail = entryView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square params of size by size, so each thumbnail fills one column width.
                    LinearLayout.LayoutParams thumbnailLayoutParams = new LinearLayout.LayoutParams(size, size);
                    thumbnail.setLayoutParams(thumbnailLayoutParams);
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    int position = getAdapterPosition();
                    listener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes each menu item's id, and onContextItemSelected
                // reads it back; group 1 is wallpaper and group 3 is share.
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
    }
}
