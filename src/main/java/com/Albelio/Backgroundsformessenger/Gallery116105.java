/*
 * Shows the photos bundled in the app's assets as a grid of square thumbnails, each opening a
 * detail screen on tap, and offers wallpaper and share actions from a long-press context menu.
 * Thumbnails are bound by PhotoGridAdapter and its ThumbnailViewHolder, which encodes the adapter
 * position and the chosen action into each menu item for onContextItemSelected to decode. Setting
 * a wallpaper first asks for external-storage write permission, keeping the position in
 * pendingPosition until onRequestPermissionsResult, and then runs applyWallpaper. applyWallpaper
 * either streams the asset straight into WallpaperManager or exports it to public storage and
 * hands its MediaStore Uri to a "set as" chooser. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, shows a success toast while wallpaperSetPending is set.
 */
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
import android.support.v7.app.AlertDialog;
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
 * An activity to display an index of photos.
 */
public class Gallery116105 extends AndromoActivity implements PhotoClickListener {
    /**
     * Static flags shared with the nested ThumbnailViewHolder: they decide which context menu
     * entries are added and are checked again when an entry is chosen.
     */
    private static boolean allowShare = true;
    /**
     * Computed once when the class loads; when false, no wallpaper entry is added to the menu and
     * applyWallpaper returns at once.
     */
    private static boolean allowWallpaper = !Compatibility.isWallpaperUnsupported();

    /**
     * One checker shared by all instances of this activity; isParentReachable queries it with the
     * "material" key.
     */
    private static final AndromoActivity.ThemeChecker parentChecker;

    static {
        parentChecker = new ThemeChecker();
    }

    /**
     * -1 means not yet set; onCreate fills it from GalleryIdProvider the first time.
     */
    int layoutMode = -1;

    private int selectedIndex = -1;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoGridAdapter adapter;
    /**
     * Set to true just before a direct WallpaperManager.setStream call so the resulting
     * wallpaper-changed broadcast shows a success toast; cleared by the receiver after the toast
     * or when setting fails.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Holds the chosen photo index across the asynchronous permission request so
     * onRequestPermissionsResult can apply the same photo.
     */
    private int pendingPosition;
    /**
     * Request code handed to requestPermissions; it is set to 2, which matches the wallpaper case
     * in onRequestPermissionsResult.
     */
    int permissionRequest;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Both values are computed from the display size in onCreate; columnWidth becomes the side
     * length of each square thumbnail.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    private int layoutStyle = 1; // 0 = list, 1 = grid

    /**
     * Export image from application's assets folder to a location
     * in external storage.
     */
    private Uri exportImage(int index, boolean forWallpaper) {
        // assetPath yields an empty string for a blank array entry; in that case nothing is
        // exported and null is returned.
        String path = assetPath(index);
        File file = null;
        if (path != "") {
            Uri assetFile = Uri.parse(path);
            if (assetFile != null) {
                String fileName = assetFile.getLastPathSegment();
                // The extension keeps its dot, so "sunset.jpg" gives ".jpg".
                String ext = fileName.substring(fileName.lastIndexOf("."));

                // For a wallpaper export the base name becomes "wallpaper" while the extension is
                // kept, so "sunset.png" is written as wallpaper.png, or wallpaper1.png if that
                // name is taken; other exports keep the asset's own name.
                if (forWallpaper == true) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        ext = ".jpg";
                    }
                }

                File exportDirectory;
                // getExternalStoragePublicDirectory exists from API level 8; older devices build
                // the same Pictures path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    exportDirectory = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Wallpapers for messenger"
                    );
                } else {
                    exportDirectory = new File(
                            Environment.getExternalStorageDirectory() + File.separator +
                                    "Pictures" + File.separator + "Wallpapers for messenger"
                    );
                }

                // mkdirs also creates any missing parent directories.
                if (!exportDirectory.exists()) {
                    exportDirectory.mkdirs();
                }

                String exportPath = exportDirectory.getAbsolutePath();
                if (exportPath != null) {
                    exportPath = uniqueFilePath(exportPath, fileName, ext);
                }

                Uri fileUri = null;
                if (exportPath != null) {
                    fileUri = Uri.parse(exportPath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }
                if (file != null) {
                    try {
                        // openFd throws an IOException for assets stored compressed in the
                        // package, which lands in the catch below and makes the export return
                        // null.
                        AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(path);
                        copyAssetToFile(assetFileDescriptor, file);

                        // Asks the media scanner to index the new file, so the MediaStore lookup
                        // in applyWallpaper can find it by its path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Any failure to open or copy the asset returns null, which applyWallpaper
                        // turns into a failure toast.
                        return null;
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    /**
     * Appends an increasing number before the extension until the name is unused: if wallpaper.jpg
     * and wallpaper1.jpg exist, the result ends in wallpaper2.jpg. Existence is checked only at
     * call time.
     */
    private static String uniqueFilePath(String basePath, String fileName, String ext) {
        String fullFileName = fileName + ext;
        int suffix = 0;

        File file = new File(basePath, fullFileName);

        while (file.exists()) {
            suffix++;
            fullFileName = fileName + suffix + ext;

            file = new File(basePath, fullFileName);
        }

        return "file://" + basePath + File.separator + fullFileName;
    }

    /**
     * Copies the asset in 8 KB chunks; each write uses only the count returned by read because the
     * last chunk is usually partial, and read returns -1 at the end. IOExceptions are logged and
     * rethrown so exportImage can return null.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];

            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));

            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // Streams are closed in the finally block so they are released on both success and
            // failure.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Get full asset path for a item based upon its position.
     *
     * @param position be index of the item in the photos string-array
     * @return path to the asset in the application assets folder
     */
    private String assetPath(final int position) {
        // The array is read again on each call; position must lie within it or the lookup throws.
        // Thumbnails come from a different array (photo_index_files), so the two arrays are read
        // at the same position.
        String path;
        String[] photoIndex = getResources().getStringArray(R.array.Gallery116105_photo_files);
        if (!"".equals(photoIndex[position])) {
            path = "Gallery116105/gallery_710974_605259_116105/" + photoIndex[position];
        } else {
            path = "";
        }
        return path;
    }

    /**
     * Display a photo in full-screen detail mode.
     *
     * @param position Index of the selected photo
     */
    @Override
    public final void openPhotoDetail(final int position) {
        // The detail activity is found by name at runtime; if the class cannot be loaded, the tap
        // does nothing.
        try {
            Class detailClass = Class.forName("com.Albelio.Backgroundsformessenger.Gallery116105_Content");
            Intent intent = new Intent(this, detailClass);
            // CLEAR_TOP reuses an existing detail activity in the back stack and removes the
            // activities above it, and "index_position" tells it which photo to show.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityNavigator.start(this, intent);
        } catch (ClassNotFoundException ex) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery116105_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Return an array with the parent class names.
     */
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
        // Delegates to the shared static checker with the "material" key.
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

    /**
     * Respond to context menu selections.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // ThumbnailViewHolder stores the adapter position as the item id and the action as the
        // group id (1 wallpaper, 3 share); a NO_POSITION id means the holder had no bound item, so
        // the superclass handles it.
        int photoIndex = item.getItemId();
        if (photoIndex == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        int id = item.getGroupId();
        boolean result = true;

        switch (id) {
            case 1: // wallpaper
                if (!allowWallpaper) {
                    result = true;
                    break;
                }
                // The request code and position are saved before any permission check because the
                // grant, if requested, arrives later in onRequestPermissionsResult.
                permissionRequest = 2;
                pendingPosition = photoIndex;
                // Explain why the permission is needed if the user declined it before
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // True when the user declined before; a dialog explains the need, its OK
                    // button requests the permission again, and Cancel does nothing, so no
                    // wallpaper is set.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        String text = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery116105.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequest);
                                        break;
                                }
                            }
                        };
                        // Add Buttons to the dialog fragment
                        AlertDialog alertDialog = new AlertDialog.Builder(
                                this)
                                .setMessage(text)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .create();
                        alertDialog.show();
                        result = true;
                    } else {
                        // On a first request, or when no rationale is to be shown, the permission
                        // is requested directly; the outcome comes back through
                        // onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequest);
                        result = true;
                    }
                } else {
                    // Permission already held, so the wallpaper is applied at once.
                    applyWallpaper(pendingPosition);
                    result = true;
                }
                break;
            // onCreateContextMenu adds groups 1 and 3 only; group 2 is consumed without any
            // action.
            case 2:
                result = true;
                break;
            case 3: // share
                if (!allowShare) {
                    result = true;
                    break;
                }
                // Fire the intent to share
                if (allowShare) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");

                    String path = assetPath(photoIndex);
                    Intent chooser = null;
                    if (path != "") {
                        // The Uri targets a content provider under this app's authority with the
                        // asset path appended, so the receiving app reads the asset without any
                        // file export; the MIME type is fixed to image/jpeg whatever the
                        // extension.
                        Uri uri = Uri.parse("content://com.Albelio.Backgroundsformessenger.provider.FileAssetProvider/" + path);

                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        chooser = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    }
                    if (chooser != null) {
                        startActivity(chooser);
                    }
                }
                result = true;
                break;
            default:
                // Items from other groups fall through to the superclass.
                result = super.onContextItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity instance.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (layoutMode == -1) {
            layoutMode = GalleryIdProvider.getGalleryId(this);
        }
        setToolbarTitle(R.string.Gallery116105_activity_title);
        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            // Example for a 1080x1920 portrait screen: minWidth = min(360, 640) = 360 and 1080 /
            // 360 = 3 columns, each 360 wide. For 1920x1080 landscape: minWidth = min(640, 360) =
            // 360, 1920 / 360 = 5 remainder 120, so the count rounds up to 6 columns of 320.
            final int minX = 3;
            final int minY = 3;
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int minWidth = Math.min(display.getWidth() / minX, display.getHeight() / minY);
            columnCount = display.getWidth() / minWidth;
            // Compares against the exact quotient to round the column count up whenever integer
            // division dropped a remainder.
            if (columnCount < (double)display.getWidth() / minWidth) {
                columnCount++;
            }
            // Passed to the adapter as the thumbnail side, so cells are square and the columns
            // fill the display width.
            columnWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            // layoutStyle is 1 here, so the grid branch is taken; any unknown value falls back to
            // a vertical list.
            switch (layoutStyle) {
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
            adapter = new PhotoGridAdapter(this, columnWidth, this);
            if (layoutStyle == 1) {
                // Spacing between cells is added only in grid mode.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4f));
            }
            recyclerView.setAdapter(adapter);
        }

        LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        // Loads an ad into the content layout; onDelayedAdLoad repeats this for the same
        // container.
        AdLoader.loadAd(this, adContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adContainer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver); // Unregister broadcast receiver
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
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Case 2 matches the code in permissionRequest; grantResults is empty when the request was
        // interrupted, and then nothing is applied.
        switch (requestCode) {
            case 2: // wallpaper
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the position saved in onContextItemSelected, because the callback
                    // itself carries no photo index.
                    applyWallpaper(pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
     * A {@link android.support.v7.widget.RecyclerView.Adapter RecyclerView.Adapter} representing a
     * collection of photograph items.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter {
        /**
         * Thumbnails are fetched through a shared BitmapLoader instance; photoFiles is read once
         * in the constructor, so getItemCount stays fixed for the adapter's life.
         */
        private BitmapLoader imageLoader = null;
        String[] photoFiles;
        int photoArrayId = R.array.Gallery116105_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        private PhotoClickListener listener;
        private int thumbnailSize;

        /**
         * Instantiates a new instance of the {@code PhotoGridAdapter} class.
         *
         * @param context The context for retrieving drawables.
         * @param minWidth The size of each thumbnail.
         * @param clickListener The listener to be notified when clicking an item.
         */
        public PhotoGridAdapter(final Context context, final int minWidth, final PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = BitmapLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            thumbnailSize = minWidth;
            listener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                // Built with the same folder prefix that assetPath uses for full-size photos.
                String resourceName = "Gallery116105/gallery_710974_605259_116105/" + photoFiles[position];

                ImageCallback photoCallback = new ImageCallback(viewHolder.thumbnail, resourceName);
                // The tag records which resource the view is waiting for; if loadBitmap returns a
                // drawable right away it is shown and the tag cleared, otherwise the image is left
                // to photoCallback.
                viewHolder.thumbnail.setTag(resourceName);
                BitmapDrawable drawable = imageLoader.loadBitmap(resourceName, photoCallback);

                if (drawable != null) {
                    viewHolder.thumbnail.setImageDrawable(drawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.index_grid_entry,
                    parent,
                    false);

            return new ThumbnailViewHolder(view, thumbnailSize, listener);
        }

        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailViewHolder(View view, final int thumbnailSize, final PhotoClickListener listener) {
                super(view);

                clickListener = listener;
                view.setOnClickListener(this);
                // The long-press menu is enabled only when at least one of the two actions is
                // allowed.
                if (allowWallpaper || allowShare) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces every thumbnail to a thumbnailSize by thumbnailSize square.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can be NO_POSITION if the item is no longer bound; the
                    // value is passed on unchanged.
                    int index = getAdapterPosition();
                    clickListener.openPhotoDetail(index);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The position becomes each item's id and the group id selects the action, which
                // is how onContextItemSelected recovers both.
                int index = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (allowWallpaper) {
                    contextMenu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (allowShare) {
                    contextMenu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {}

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Only wallpaper changes that arrive while the flag is set produce a toast; clearing
            // it stops later changes from repeating the message.
            if (wallpaperSetPending) {
                Toast.makeText(
                        context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Chooses between two ways: before Gingerbread, when WallpaperHelper reports no "set as"
     * intent, the asset is streamed straight into WallpaperManager. Otherwise it is exported to
     * public storage, mapped to a MediaStore content Uri and offered to a "set as" chooser, with a
     * direct setStream kept for when no app handles it.
     */
    private void applyWallpaper(final int photoIndex) {
        if (!allowWallpaper) {
            return;
        }
        String path;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.hasSetAsIntent()) {
            path = assetPath(photoIndex);
            if (path != "") {
                try {
                    // Set before setStream so the wallpaper-changed broadcast triggered by it
                    // shows the success toast; the catch below clears it again.
                    wallpaperSetPending = true;
                    InputStream wallpaperStream = getResources().getAssets().open(path);
                    WallpaperManager wm = WallpaperManager.getInstance(Gallery116105.this);
                    try {
                        // The stream is closed in finally, whether or not setStream succeeds.
                        wm.setStream(wallpaperStream);
                    } finally {
                        wallpaperStream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException ex) {
                    wallpaperSetPending = false;
                    Toast.makeText(
                            Gallery116105.this,
                            R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
            return;
        }

        if (!allowWallpaper) {
            return;
        }

        path = assetPath(photoIndex);
        if (path != "") {
            // Get the external file version
            Uri uri = exportImage(photoIndex, allowWallpaper);
            if (uri == null) {
                Toast.makeText(
                        Gallery116105.this,
                        R.string.failed_to_set_wallpaper,
                        Toast.LENGTH_LONG).show();
                return;
            }
            Uri exportUri = null;
            File exportFile;
            exportFile = new File(uri.getPath());

            String filePath = exportFile.getAbsolutePath();

            // Get the file reference as a content Uri
            Cursor cursor = Gallery116105.this.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[]{filePath}, null);

            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                exportUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
            }
            else if (exportFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                exportUri = Gallery116105.this.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            // The cursor is closed whether or not a row was found.
            if (cursor != null) {
                cursor.close();
            }

            if (exportUri != null) {
                // ATTACH_DATA with a chooser lets the user pick the app that sets the image, and
                // the read and write grant flags let that app open the content Uri.
                Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                wallpaperIntent.setDataAndType(exportUri, "image/*");
                wallpaperIntent.putExtra("mimeType", "image/*");
                wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent chooser = Intent.createChooser(wallpaperIntent, getString(R.string.set_as_chooser_title));
                // NEW_TASK launches the chooser in its own task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();
                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException ex){
                    // Reached when no app accepts the chooser intent: WallpaperHelper's fallback
                    // runs if one exists, otherwise the asset is streamed directly into
                    // WallpaperManager as in the first branch.
                    if (WallpaperHelper.hasFallback()) {
                        WallpaperHelper.runFallback(this);
                    }
                    else {
                        // Revert to the pre-Gingerbread method
                        try {
                            path = assetPath(photoIndex);
                            if (path != "") {
                                try {
                                    wallpaperSetPending = true;
                                    InputStream wallpaperStream = getResources().getAssets().open(path);
                                    WallpaperManager wm = WallpaperManager.getInstance(Gallery116105.this);
                                    try {
                                        wm.setStream(wallpaperStream);
                                    } finally {
                                        wallpaperStream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException oy) {
                                    wallpaperSetPending = false;
                                    Toast.makeText(
                                            Gallery116105.this,
                                            R.string.failed_to_set_wallpaper,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (NullPointerException exx){
                            // Do nothing
                        }
                    }

                }
            }
        }
    }
}
