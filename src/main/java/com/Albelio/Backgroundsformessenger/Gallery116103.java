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
 * The main photo index activity
 */
public class Gallery116103 extends AndromoActivity implements PhotoClickListener {
	
	private static boolean canShare = true;
    /**
     * Static, so Compatibility is read once when the class loads. Later changes take effect only
     * in a new process.
     */
    private static boolean canSetWallpaper = !Compatibility.isWallpaperUnsupported();
    private static AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();
    
    int permissionRequestCode;
    private int selectedPosition;
    /**
     * The layout style, see GalleryIdProvider
     */
    int layoutStyle = -1;

    /**
     * Default position in photo index list
     */
    private int lastIndex = -1;

    /**
     * Whether we're expecting a result from a setWallpaper request. This lets us know whether to show an "success" toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Receives the broadcast sent when the wallpaper is changed.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    /**
     * Size of the thumbnails
     */
    private int thumbnailSize = 0;

    /**
     * Number of columns for photo index
     */
    private int columnCount = 0;

    /**
     * Type of layout. Can either be list or grid.
     */
    private int layoutType = 1;

    /**
     * The recyclerView
     */
    protected RecyclerView recyclerView;

    /**
     * The recyclerview layout manager
     */
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * The adapter to use to display content in this list.
     */
    GalleryAdapter adapter;

    /**
     * Open the photo at the given index
     *
     * @param index
     */
    @Override
    public final void openPhotoDetail(int index) {
        try {
            // The detail activity is resolved by name, so if that class is missing the click does
            // nothing.
            Class<?> cls = Class.forName("com.Albelio.Backgroundsformessenger.Gallery116103_Content");
            Intent intent = new Intent(this, cls);
            // CLEAR_TOP reuses an existing detail activity further up the stack and clears the
            // activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityNavigator.start(this, intent);
        } catch (ClassNotFoundException ignored) {
        }
    }

    /**
     * Get activity title/id.
     *
     * @return getString(R.string.Gallery116103_activity_title)
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery116103_activity_title);
    }

    /**
     * Get activity type.
     *
     * @return "Photo Index"
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }
    /**
     * Export the photo to external storage and return the Uri of the created file.
     * This also calls sendBroadcast so the new file is media-scanned.
     * <p/>
     * If forWallpaper is true, the file is exported under the name "wallpaper".
     *
     * @param photoId
     * @param forWallpaper
     * @return
     */
    private Uri exportPhoto(int photoId, boolean forWallpaper) {
        String asset = getAssetPath(photoId);
        Uri fileUri = null;
        File file = null;
        if (asset != "") {
            Uri uri = Uri.parse(asset);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                String fileExt = fileName.substring(fileName.lastIndexOf("."));
                // For a wallpaper export the base name becomes "wallpaper" but the asset's own
                // extension is kept. Repeated exports therefore yield wallpaper.jpg,
                // wallpaper1.jpg, and so on, through uniqueFilePath.
                if (forWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    } else {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }

                File folder;
                // From Froyo on, the public Pictures directory comes from the platform. Older
                // builds build the same Pictures path under the external storage root by hand.
                // Both end in the "Wallpapers for messenger" subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Get the "pictures" dir
                    folder = new File(Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Wallpapers for messenger");
                } else {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator
                            + "Pictures" + File.separator + "Wallpapers for messenger");
                }

                if (!folder.exists()) {
                    // mkdirs also creates any missing parent directories. Its result is not
                    // checked here.
                    folder.mkdirs();
                }

                String absolutePath = folder.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = uniqueFilePath(absolutePath, fileName, fileExt);
                }
                if (absolutePath != null) {
                    fileUri = Uri.parse(absolutePath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                }
                if (file != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(asset);
                        copyAssetToFile(afd, file);
                        // Have the media scanner pick up the new file
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return fileUri;
    }

    /**
     * Find a unique file name for the given baseName, trying foo.ext, foo1.ext,
     * foo2.ext, etc.
     *
     * @param baseName
     * @param extension
     * @return
     */
    private static String uniqueFilePath(final String absolutePath, final String baseName,
                                         final String extension) {
        int i = 0;
        String fileName = baseName + extension;
        File file = new File(absolutePath, fileName);

        while (file.exists()) {
            // The pre-increment makes the first retry "foo1.ext", not "foo0.ext". The loop runs
            // until a name is found that does not exist on disk.
            fileName = baseName + ++i + extension;
            file = new File(absolutePath, fileName);
        }
        return "file://" + absolutePath + File.separator + fileName;
    }

    /**
     * Export assets from Android's asset space to a new location on the SD card
     *
     * @param afd
     * @param outFile
     * @throws IOException
     */
    private static void copyAssetToFile(final AssetFileDescriptor afd, final File outFile)
            throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // retrieve input stream
            byte[] data = new byte[8192];
            inputStream = new BufferedInputStream(afd.createInputStream());

            // retrieve output stream
            outputStream = new BufferedOutputStream(new FileOutputStream(outFile));

            int size = 0;
            while ((size = inputStream.read(data)) != -1) {
                // Only the bytes just read are written, since the last read into the 8192-byte
                // buffer is usually short.
                outputStream.write(data, 0, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is logged and rethrown so that exportPhoto's catch sees the failure
            // and skips the media scan.
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private String getAssetPath(final int index) {
        String file = "";
        String[] assets = getResources().getStringArray(R.array.Gallery116103_photo_files);
        // index must lie within photo_files, or an ArrayIndexOutOfBoundsException is thrown. The
        // returned path is relative to the asset root and is used both for openFd and inside the
        // share content Uri.
        if (!"".equals(assets[index])) {
            file = "Gallery116103/gallery_710974_605259_116103/" + assets[index];
        }
        return file;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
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
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //The wallpaper broadcast is always registered so we can tell the user if the set
        // wallpaper operation
        // was successful
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver is registered in onCreate and unregistered in onDestroy. The two calls must
        // stay in these paired callbacks, or unregisterReceiver throws or the receiver leaks.
        registerReceiver(wallpaperChangeReceiver, wallpaperIntentFilter);

        // if the layout style hasn't been set yet, set it here based on the current
        // device.
        if (layoutStyle == -1) {
            layoutStyle = GalleryIdProvider.getGalleryId(this);
        }

        // set the title text in the action bar to this photo's title
        setToolbarTitle(R.string.Gallery116103_activity_title);

        // Get a handle to the RecyclerView.
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Get the size of the display to calculate image sizes and column counts
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // thumbnailSize starts as a third of the shorter side, then columnCount rounds up so
            // whole columns cover the width, and thumbnailSize is recomputed from the width. For
            // 1080x1920: min(360, 640) = 360, 1080 / 360 = 3 columns exactly, so the size stays
            // 360. For 1000x1800: min(333, 600) = 333, 1000 / 333 = 3, but 3 < 3.003, so there are
            // 4 columns of 250. For 1920x1080: min(640, 360) = 360, 1920 / 360 = 5 < 5.33, so
            // there are 6 columns of 320.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Reset the sizes to make sure the thumbnails fill the screen
            if (columnCount < ((double) display.getWidth() / (double) thumbnailSize)) {
                columnCount += 1;
            }
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);

            // layoutType is fixed at 1, so the index is a grid. 0 or any other value gives a
            // single-column list.
            switch (this.layoutType) {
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

            adapter = new GalleryAdapter(this, thumbnailSize, this);

            // Spacing decoration is added only for the grid layout.
            if (this.layoutType == 1) {
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }

            // Set the adapter on the recyclerView to display the data.
            recyclerView.setAdapter(adapter);

        }

        // Load ads based on user preferences
        // Get the "content" list layout for ad stuff
        LinearLayout adContent = this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adContent);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Load ads based on user preferences
        // Get the "content" list layout for ad stuff
        LinearLayout adContent = this.findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adContent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        switch (requestCode) {
            // Case 2 matches both permissionRequestCode and the literal 2 passed to
            // requestPermissions directly below. Any change to one must be made to all three.
            case 2:
                if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.setAsWallpaper(this.selectedPosition);
                }
                break;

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

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        // The item id carries the adapter position that onCreateContextMenu put there. -1 is
        // RecyclerView.NO_POSITION, and such items go to the superclass. Group 1 means set as
        // wallpaper, 3 means share and 2 has no action.
        int index = menuItem.getItemId();

        if (index != RecyclerView.NO_POSITION) {
            switch (menuItem.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {

                        //request permission to save file
                        this.permissionRequestCode = 2;
                        // The position and request code are stored before asking for permission,
                        // because the grant arrives later in onRequestPermissionsResult, which
                        // reads selectedPosition.
                        this.selectedPosition = index;

                        //do we have permission to write to storage?
                        if (ContextCompat.checkSelfPermission(
                                this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                // The same listener is passed to the builder twice. Only
                                // BUTTON_POSITIVE requests the permission, and any other button
                                // just closes the dialog with no request.
                                final DialogInterface.OnClickListener buttonListener =
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(
                                                    final DialogInterface dialogInterface,
                                                    final int index) {
                                                switch (index) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ActivityCompat.requestPermissions(
                                                                Gallery116103.this,
                                                                new String[]{android.Manifest
                                                                        .permission.WRITE_EXTERNAL_STORAGE},
                                                                Gallery116103.this.permissionRequestCode);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        };

                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String rationale = getString(R.string.file_save_permission_request);
                                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(rationale)
                                        .setPositiveButton(android.R.string.ok, buttonListener)
                                        .setNegativeButton(android.R.string.cancel, buttonListener);
                                dialogBuilder.create().show();


                            } else {

                                ActivityCompat.requestPermissions(this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            }
                        } else {

                            //we have permission
                            this.setAsWallpaper(this.selectedPosition);
                        }

                    }
                    break;
                case 2:

                    break;
                case 3:
                    if (canShare) {
                        Intent sendIntent = this.makeShareIntentForContextMenu(index);
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            // Groups 1 to 3 report the event as handled even when the flag is off or nothing was
            // started.
            return true;
        }

        return super.onContextItemSelected(menuItem);
    }

    /**
     * Creates the share intent.
     *
     * @return The configured share intent
     */
    private Intent makeShareIntentForContextMenu(final int index) {
        Intent sendIntent;
        if (canShare) {
            sendIntent = new Intent(Intent.ACTION_SEND);
            // Sharing points the stream at this package's FileAssetProvider with the asset path
            // appended. No file is written, so this path needs no storage permission.
            sendIntent.setType("image/jpeg");
            String asset = getAssetPath(index);
            if (asset != "") {

                sendIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse("content://com.Albelio.Backgroundsformessenger.provider.FileAssetProvider/" + asset));
                CharSequence string = getString(R.string.share_using);
                // When the asset path is empty, the method returns null and the caller starts
                // nothing.
                sendIntent = Intent.createChooser(sendIntent, string);
            } else {
                sendIntent = null;
            }
        } else {
            sendIntent = null;
        }
        return sendIntent;
    }

    /**
     * Set the photo in the given position as a wallpaper.
     *
     * @param index
     */
    private void setAsWallpaper(final int index) {
        if (canSetWallpaper) {
            // WallpaperManager is called directly only below Gingerbread and when WallpaperHelper
            // does not prefer the set-as intent. Every other case exports a file and launches a
            // chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.hasSetAsIntent()) {
                // On pre-Gingerbread devices, set the wallpaper directly with the
                // WallpaperManager
                String fileName = getAssetPath(index);
                if (fileName != "") {
                    try {
                        // The flag is set before setStream, so the ACTION_WALLPAPER_CHANGED
                        // broadcast that follows shows the success toast. It is cleared on
                        // IOException so that no stale success toast appears later.
                        this.wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(fileName);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // Since this happens asynchronously, we want to let the user know
                        // that the setWallpaper
                        // operation failed.
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else {
                if (canSetWallpaper) {
                    // For all other OS versions, we launch an intent and export the wallpaper file
                    String asset = getAssetPath(index);
                    if (asset != "") {
                        // canSetWallpaper is always true at this point, so the export is named
                        // "wallpaper" plus the asset's extension.
                        Uri uri = exportPhoto(index, canSetWallpaper);
                        if (uri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File f = new File(uri.getPath());
                        String absolutePath = f.getAbsolutePath();

                        // Grab the proper image URI
                        Cursor c = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{
                                        MediaStore.Images.ImageColumns._ID
                                }, MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[]{absolutePath}, null);

                        Uri imageUri = null;
                        if ((c != null) && c.moveToFirst()) {
                            int id = c.getInt(c.getColumnIndex(MediaStore.Images.ImageColumns._ID));

                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (f.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absolutePath);
                            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }

                        if (c != null) {
                            c.close();
                        }

                        if (imageUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");

                            // Grant the receiving activity read and write access to the image
                            intent.addFlags(
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent
                                    .createChooser(intent, getString(R.string.set_as_chooser_title));

                            // NEW_TASK lets the chooser and the chosen activity run in their own
                            // task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // Get the analytics track name
                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException activityNotFoundException) {
                                // Fall back if no activity can handle the set-as intent
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.runFallback(Gallery116103.this);
                                } else {
                                    try {
                                        if (asset != "") {
                                            try {
                                                this.wallpaperPending = true;
                                                InputStream inputStream = getResources().getAssets().open(asset);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                                } finally {
                                                    inputStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e) {
                                                // Since this happens asynchronously, we want to let the user know
                                                // that the setWallpaper
                                                // operation failed.
                                                this.wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                                        .show();
                                            }
                                        }
                                    } catch (NullPointerException e2) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The adapter for our "index" grid of photos.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {

        String[] photoFiles;
        Resources resources;
        /**
         * This adapter draws thumbnails from photo_index_files, while getAssetPath uses
         * photo_files. The same position indexes both arrays, so the two arrays must keep the same
         * order and length.
         */
        int photoArrayRes = R.array.Gallery116103_photo_index_files;

        /**
         * @see BitmapLoader
         */
        private BitmapLoader imageLoader = null;
        private int thumbnailSize;

        private final LayoutInflater inflater;
        private PhotoClickListener clickListener;

        public GalleryAdapter(Context context, int thumbnailSizeArg, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            this.imageLoader = BitmapLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayRes);
            this.thumbnailSize = thumbnailSizeArg;
            clickListener = listener;

        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(v, thumbnailSize, clickListener);
        }


        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int index) {
            // get element from your dataset at this position
            // replace the contents of the view with that element
            final ThumbnailHolder thumbHolder = (ThumbnailHolder) viewHolder;
            if (thumbHolder != null && thumbHolder.thumbnail != null) {
                String assetPath =
                        "Gallery116103/gallery_710974_605259_116103/" + photoFiles[index];

                ImageCallback imageCallback = new ImageCallback(thumbHolder.thumbnail, assetPath);
                // The tag holds the asset path while the load is pending. It is cleared below only
                // when loadBitmap returns a drawable at once.
                thumbHolder.thumbnail.setTag(assetPath);
                BitmapDrawable loadedDrawable = this.imageLoader.loadBitmap(
                        assetPath,
                        imageCallback
                );

                if (loadedDrawable != null) {
                    // Image is available right away; show it and clear the pending tag
                    thumbHolder.thumbnail.setImageDrawable(loadedDrawable);
                    thumbHolder.thumbnail.setTag(null);
                }
            }
        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        /**
         * A container for the views used in this grid.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailHolder(View view, int size, PhotoClickListener listener) {
                super(view);

                this.clickListener = listener;

                // Use a single listener for all click events, so we only have to allocate one object
                view.setOnClickListener(this);
                // The context menu listener is attached only when at least one menu entry can be
                // added, so a long press on a thumbnail with both flags off shows no menu.
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // The thumbnail is forced to a square of thumbnailSize pixels, the column
                    // width computed in onCreate.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            size, size);
                    thumbnail.setLayoutParams(params);

                }
            }

            /*
             * Whatever happens when a photo is clicked on
             */
            @Override
            public final void onClick(final View view) {

                if (clickListener != null) {
                    // The current adapter position is passed to openPhotoDetail, and from there it is
                    // sent as the "index_position" extra.
                    int position = this.getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View view,
                                                  final ContextMenu.ContextMenuInfo info) {
                int index = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (canSetWallpaper) {
                    final int group = 1;
                    // The item id is the adapter position that onContextItemSelected reads back.
                    // Group 1 and group 3 must match the cases there.
                    menu.add(group, index, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShare) {
                    final int group = 3;
                    menu.add(group, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Broadcast receiver that receives a message when the wallpaper
     * has been changed, to let us know whether to show an "wallpaper set" message.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Show a toast if we were expecting this intent and didn't get interrupted
            // by an exception while trying to call setWallpaper or launch an intent.
            if (Gallery116103.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                Gallery116103.this.wallpaperPending = false;
            }
        }
    }
}
