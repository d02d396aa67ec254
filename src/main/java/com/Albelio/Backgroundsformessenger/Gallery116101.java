package com.Albelio.Backgroundsformessenger;

import android.Manifest;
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
 * Photo index screen that shows the gallery's photos as a grid of thumbnails.
 */
public class Gallery116101 extends AndromoActivity implements PhotoClickListener {

    /**
     * -1 means the display mode has not been looked up yet.
     */
    int displayMode = -1;

    // the adapter for the photo grid, defined as inner class below
    PhotoAdapter adapter;

    private int lastPosition = -1;

    // backing recycler view
    protected RecyclerView recyclerView;

    // the layout manager currently being used by the recycler view
    protected RecyclerView.LayoutManager layoutManager;

    // permissions result request codes
    int permissionRequestCode;

    // item that was selected from the photo context menu and will be acted on once permission requests are complete
    private int pendingItemId;

    // flag set to true while we are waiting for the system to report that the wallpaper was set
    private boolean wallpaperSetPending = false;

    // our receiver that listens for wallpaper changes to notify the user that the wallpaper was successfully changed
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutType = 1;

    // enable/disable settings for this activity
    private static boolean shareEnabled = true;
    /**
     * Evaluated once when the class loads. It is static so the nested view holder can read it too.
     */
    private static boolean setWallpaperEnabled = !Compatibility.isWallpaperUnsupported();

    /**
     * Decides whether the parent activity is reachable for the "material" theme.
     */
    private static AndromoActivity.ThemeChecker parentReachabilityChecker = new AndromoActivity.ThemeChecker();

    /**
     * Copies a photo from the app assets to the public external storage directory (creating it if needed).
     * The photo can then be accessed by other apps via an intent.
     * @param photoIndex the index of the photo to copy.
     * @param forWallpaper should be set to true if the file will be used for wallpaper or to false if it will be shared as content.
     * @return the Uri to the photo on external storage or null if the operation fails.
     */
    private Uri copyToExternalStorage(int photoIndex, boolean forWallpaper) {

        String photoPath = getPhotoPath(photoIndex);
        if (photoPath != "") {

            // derive a file name and extension from the path
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri == null) {
                return null;
            }
            String tempFilename = photoUri.getLastPathSegment();

            // default filename and extension if the path has neither
            String filename = "image";
            String extension = ".jpg";

            // get extension and filename if path has one
            int index = tempFilename.lastIndexOf(".");
            // The extension keeps its dot, e.g. "photo.png" gives ".png", so it is appended
            // directly after the base name.
            extension = tempFilename.substring(index);

            // build filename from path
            if (forWallpaper) {
                // Wallpaper copies share the base name "wallpaper", so they become wallpaper.jpg,
                // wallpaper1.jpg and so on, keeping the asset's own extension.
                filename = "wallpaper";
            } else if (tempFilename != null && !"".equals(tempFilename)) {
                filename = tempFilename;
            }

            // create the app's folder in the public pictures directory if needed
            File destFolder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                // Both branches name the same folder under the shared Pictures directory.
                // getExternalStoragePublicDirectory only exists from API level 8.
                destFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers for messenger");
            } else {
                destFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers for messenger");
            }
            if (!destFolder.exists()) {
                destFolder.mkdirs();
            }

            // copy file with unique name to external storage directory
            String destFilePath = destFolder.getAbsolutePath();
            if (destFilePath != null) {
                destFilePath = uniqueFilePath(destFilePath, filename, extension);
            }
            Uri destUri = null;

            File destFile = null;
            if (destFilePath != null) {
                destUri = Uri.parse(destFilePath);
                if (destUri != null) {
                    destFile = new File(destUri.getPath());
                }
            }
            if (destFile != null) {
                try {
                    // openFd only works for assets stored uncompressed in the APK. Otherwise it
                    // throws FileNotFoundException, which lands in the catch below.
                    copyAssetToFile(getResources().getAssets().openFd(photoPath), destFile);

                    // re-scan the saved file so that it's visible to other apps
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return destUri;
        }

        return null;
    }

    /**
     * Generates a unique filename for a file with a given filename, extension, and folder/path.
     * @param destFolderPath the path the file will reside
     * @param filename the base name of the file, left part before the dot
     * @param extension the extension of the file including the dot
     * @return the unique file path, including the folder path and a number after the base name (if needed), prefixed with "file://"
     */
    private static String uniqueFilePath(String destFolderPath, String filename, String extension) {
        int index = 0;
        String tempFilename = filename + extension;
        File tempFile = new File(destFolderPath, tempFilename);
        // Numbering starts with the bare name and then tries 1, 2 and so on. With image.jpg and
        // image1.jpg present, the result is image2.jpg.
        while (tempFile.exists()) {
            index++;
            tempFilename = filename + index + extension;
            tempFile = new File(destFolderPath, tempFilename);
        }
        return "file://" + destFolderPath + File.separator + tempFilename;
    }

    /**
     * Copies an asset to a file in external storage.
     * @param inputAssetFd the asset's file descriptor
     * @param outputFile the File object for the destination
     * @throws java.io.IOException
     */
    private static void copyAssetToFile(AssetFileDescriptor inputAssetFd, File outputFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {

            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(inputAssetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));

            int read = 0;
            // read returns -1 only at end of stream. Writing just the bytes read keeps the last,
            // partial chunk from carrying stale buffer data.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so the caller skips the media scan; the finally block still
            // closes both streams.
            throw e;
        }
        finally {

            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    // Closing the buffered stream flushes its last bytes to the file; without it
                    // the copy can end short.
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Resolves the path to the photo for the specified index.
     * @param index the photo index
     * @return the path to the photo, or "" if the photo path is not defined
     */
    private String getPhotoPath(int index) {
        String photoPath;
        String[] photoFiles = getResources().getStringArray(R.array.Gallery116101_photo_files);
        if (!"".equals(photoFiles[index])) {
            // The path is relative to the APK assets folder. onBindViewHolder builds the same
            // prefix for thumbnails.
            photoPath = "Gallery116101" + "/" + "gallery_710974_605259_116101" + "/" + photoFiles[index];
        } else {
            photoPath = "";
        }
        return photoPath;
    }

    /**
     * Sets the indicated photo as the device wallpaper.
     * @param index the index of the photo that should be set as wallpaper
     */
    private void setAsWallpaper(int index) {

        if (!setWallpaperEnabled) {
            return;
        }

        // below Android 2.3 the wallpaper is set directly through the WallpaperManager
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.hasSetAsIntent()) {

            String photoPath = getPhotoPath(index);
            if (photoPath != "") {
                try {
                    // Set before setStream so the WALLPAPER_CHANGED broadcast it triggers finds
                    // the flag. It is reset on failure so a later wallpaper change from elsewhere
                    // is not reported as ours.
                    wallpaperSetPending = true; // set this flag so the receiver can report the change

                    // stream image from assets and set wallpaper
                    InputStream is = getResources().getAssets().open(photoPath);
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    try {
                        wallpaperManager.setStream(is);
                    } finally {
                        is.close();
                    }

                    getActivityTitleForAnalytics();

                } catch (IOException e) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }

        } else if (setWallpaperEnabled) {

            // ==== the code from this point on uses the Android "set as" Intent approach ====

            String photoPath = getPhotoPath(index);
            if (photoPath != "") {

                // copy image to external storage so wallpaper app can access it
                Uri fileUri = copyToExternalStorage(index, setWallpaperEnabled);
                if (fileUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }

                // build a MediaStore URI for the copied file so the wallpaper picker can see it
                File file = new File(fileUri.getPath());
                String filePath = file.getAbsolutePath();
                String[] projection = new String[] { MediaStore.Images.Media._ID };
                String selection = MediaStore.Images.Media.DATA + "=? ";
                String[] selectionArgs = new String[] {filePath};
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                Uri imageUri = null;
                // If no row matches and the file is absent, imageUri stays null and nothing is
                // started.
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (file.exists()) { // file exists but is not in the media store yet
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }

                if (cursor != null) {
                    cursor.close();
                }

                if (imageUri != null) {
                    // offer the image as wallpaper using an ATTACH_DATA intent
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The receiving app gets access to the content URI only through these grant
                    // flags.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ex) {
                        // When no app can take the chooser intent, the fallback picker is tried
                        // first, then setting the wallpaper directly.
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.runFallback(this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        wallpaperSetPending = true; // set this flag so the receiver can report the change

                                        // stream image from assets and set wallpaper
                                        InputStream is = getResources().getAssets().open(photoPath);
                                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                        try {
                                            wallpaperManager.setStream(is);
                                        } finally {
                                            is.close();
                                        }

                                        getActivityTitleForAnalytics();

                                    } catch (IOException e) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ex2) {
                                // a null pointer while falling back to the WallpaperManager is ignored
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register a receiver that will listen for wallpaper changes
        IntentFilter iff = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered in onCreate and removed in onDestroy, not in onResume/onPause, so the
        // broadcast still arrives while another activity is in front.
        registerReceiver(wallpaperChangeReceiver, iff);

        // look up the gallery display mode once
        if (displayMode == -1) {
            displayMode = GalleryIdProvider.getGalleryId(this);
        }

        setToolbarTitle(R.string.Gallery116101_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // at least three thumbnails across the shorter side, then stretch them to fill the width
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Round the column count up so the thumbnails never leave a gap at the edge. Example:
            // a 1920 x 1080 screen gives a size of min(640, 360) = 360. 1920 / 360 is 5 in integer
            // math but 5.33 as a double, so 6 columns.
            if (columnCount < (double)display.getWidth() / (double)thumbnailSize) {
                columnCount++;
            }
            // Shrink the size so the columns share the width exactly: 1920 / 6 = 320 px per
            // thumbnail in the example above. A 1080 x 1920 screen stays at 3 columns of 360.
            thumbnailSize = display.getWidth() / columnCount;
            // Item changes never resize the RecyclerView itself.
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            // Spacing is only added for the grid layout.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        // load the top ad if present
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

        // clean up receiver
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 2 is the code that onContextItemSelected sets before requesting storage permission.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
     * RecyclerView adapter that shows a thumbnail for each photo of the gallery.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private BitmapLoader imageLoader = null;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = BitmapLoader.getInstance(context);
            resources = context.getResources();
            // Positions from this adapter become photo indexes in getPhotoPath, which reads
            // R.array.Gallery116101_photo_files instead. Both arrays must list the same photos in
            // the same order and length, or a thumbnail would open, share or set a different
            // photo.
            photoFiles = resources.getStringArray(photoArrayResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        /**
         * Field initializers run before the constructor body, so this value is already set when
         * the constructor reads it.
         */
        int photoArrayResId = R.array.Gallery116101_photo_index_files;

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /**
         * Binds the thumbnail for the photo at the specified position to the view holder
         * @param viewHolder the ViewHolder for the thumbnail view to populate
         * @param position the photo position
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailViewHolder thumbViewHolder = ((ThumbnailViewHolder)viewHolder);
            if (thumbViewHolder != null && thumbViewHolder.thumbnail != null) {
                String imagePath = "Gallery116101" + "/" + "gallery_710974_605259_116101" + "/" + photoFiles[position];
                ImageCallback cb = new ImageCallback(thumbViewHolder.thumbnail, imagePath);
                // The tag is set before loadBitmap so it is in place if the callback fires. A
                // non-null return means the drawable was ready at once, and the tag is then
                // cleared.
                thumbViewHolder.thumbnail.setTag(imagePath);
                BitmapDrawable bd = imageLoader.loadBitmap(imagePath, cb);
                if (bd != null) {
                    thumbViewHolder.thumbnail.setImageDrawable(bd);
                    thumbViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // create a new view
            View thumbnailGridEntryView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

            // instantiate the ViewHolder class defined below to hold a reference to the views in the layout
            return new ThumbnailViewHolder(thumbnailGridEntryView, thumbnailSize, clickListener);
        }

        /**
         * Holds the thumbnail view of one entry in the grid
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public ThumbnailViewHolder(View gridItem, int thumbnailSize, PhotoClickListener listener) {
                super(gridItem);
                this.listener = listener;
                gridItem.setOnClickListener(this);

                // create context menu
                if (setWallpaperEnabled || shareEnabled) {
                    gridItem.setOnCreateContextMenuListener(this);
                }

                thumbnail = gridItem.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(lp);
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition returns -1 while the holder is not bound to a position,
                    // and that value is passed on unchanged.
                    int pos = this.getAdapterPosition();
                    listener.openPhotoDetail(pos);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position is stored as the menu item id and the action as the group
                // id (1 wallpaper, 3 share). onContextItemSelected decodes both, and -1 there
                // means the holder had no position.
                int position = this.getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (setWallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

    }

    @Override
    public final void openPhotoDetail(int index) {
        try {
            // launch the detail activity to show the selected photo
            Intent intent = new Intent(Gallery116101.this, Class.forName("com.Albelio.Backgroundsformessenger.Gallery116101_Content"));
            // If a detail screen is already in the task, the activities above it are closed
            // instead of a second copy stacking on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);

            ActivityNavigator.start(this, intent);

        } catch (ClassNotFoundException e) {
            // silently fail if we cannot find the matching activity
        }
    }

    /**
     * Returns the title of this activity to use when logging events to analytics
     * @return the title string to use when logging to analytics
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery116101_activity_title);
    }

    /**
     * Returns a short label indicating the type of activity to use when logging events to analytics.
     * @return the activity type string for logging to analytics
     */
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
        return parentReachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) { // no photo position attached to the item
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1: // setting wallpaper
                if (setWallpaperEnabled) {
                    // Must match case 2 in onRequestPermissionsResult, which resumes the wallpaper
                    // action with pendingItemId once the grant arrives.
                    permissionRequestCode = 2;
                    pendingItemId = position;
                    // Writing the copy into the shared Pictures folder needs this permission.
                    // Sharing further down streams from assets and asks for none.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Only the positive button requests the permission;
                                            // any other button drops the action.
                                            ActivityCompat.requestPermissions(Gallery116101.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                    }
                                }
                            };
                            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                            builder.setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).create().show();
                        } else {
                            // request the permission - the result will be handled as a callback in the activity
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                        // The wallpaper is then set later from the permission callback, not here.
                        return true;
                    } else {
                        setAsWallpaper(pendingItemId);
                    }
                }
                break;
            case 2:
                break;
            case 3: // share
                if (shareEnabled) {
                    Intent intent = null;
                    if (shareEnabled) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String photoPath = getPhotoPath(position);
                        if (photoPath != "") {

                            // build the full uri path for the FileAssetProvider of the form: content://{authority}/{path}
                            Uri imageUri = Uri.parse("content://com.Albelio.Backgroundsformessenger.provider.FileAssetProvider" + "/" + photoPath);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                            intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Listens for wallpaper change broadcasts to tell the user that the wallpaper was set.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {

            // Only the direct WallpaperManager paths set the flag, so changes made by other apps
            // or through the chooser show no toast. Clearing it keeps it to one toast per request.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

}
