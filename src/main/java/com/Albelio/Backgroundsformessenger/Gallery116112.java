/*
 * Shows a grid of thumbnails for the image assets named in a string-array resource, and offers
 * each image for a detail screen, for sharing or for use as wallpaper. A tap goes to
 * openPhotoDetail. A long press builds a context menu whose group id picks the action and whose
 * item id carries the adapter position, and onContextItemSelected dispatches on both. The
 * wallpaper path runs as follows: check the storage permission, copy the asset into the public
 * Pictures folder under a free name, find or create its MediaStore row, then offer an ATTACH_DATA
 * chooser, with a direct WallpaperManager write as the fallback. A receiver registered in onCreate
 * and unregistered in onDestroy shows the success toast only while wallpaperSetPending is set.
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

public class Gallery116112 extends AndromoActivity implements PhotoClickListener {
    /**
     * Static, so ThumbnailHolder can read it when it decides which context menu entries to add.
     */
    private static boolean shareEnabled = true;
    /**
     * Computed once when the class loads. When it is false, the wallpaper menu entry is never
     * added and setAsWallpaper returns at once.
     */
    private static boolean wallpaperEnabled = !Compatibility.isWallpaperUnsupported();

    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();

    ThumbnailAdapter thumbnailAdapter;

    /**
     * -1 means not yet resolved. onCreate fills it in from GalleryIdProvider only while it still
     * holds -1.
     */
    int displayMode = -1;

    private int pendingPosition = -1;
    /**
     * Set just before a direct WallpaperManager write and cleared on IOException or by the
     * receiver. The success toast therefore follows only the direct write, never the chooser path.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Must stay registered exactly once per instance: onCreate registers it and onDestroy
     * unregisters it.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /**
     * Both this and columnCount stay 0 until onCreate derives them from the display size.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Fixed at 1 here, so onCreate always builds a GridLayoutManager and adds spacing.
     */
    private int layoutType = 1; //Layout type: 0 = list, 1 = grid

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    private Uri copyPhotoToPictures(int pos, boolean isWallpaper) {
        final String assetPath = getPhotoPath(pos);
        if (assetPath == "") return null;
        final Uri assetUri = Uri.parse(assetPath);
        if (assetUri == null) return null;

        //Determine the correct file name and extension
        String lastPathSegment = assetUri.getLastPathSegment();
        // The extension keeps its leading dot, so "a1.png" yields ".png".
        String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));

        String suggestedTitle;

        if (isWallpaper) {
            if (lastPathSegment == null || "".equals(lastPathSegment)) {
                suggestedTitle = "wallpaper";
                extension = ".jpg";
            } else {
                suggestedTitle = "wallpaper";
                extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
            }
        } else {
            if (lastPathSegment == null || "".equals(lastPathSegment)) {
                suggestedTitle = "image";
                extension = ".jpg";
            } else {
                suggestedTitle = lastPathSegment;
            }
        }

        //Determine the correct target directory
        File targetDir;

        // From API 8 the system's public Pictures directory is used. Older builds assemble the
        // same kind of path by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers for messenger");
        } else {
            targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers for messenger");
        }
        // The result of mkdirs is not checked. If the folder still does not exist, opening the
        // output stream throws IOException and the method returns null.
        if (!targetDir.exists()) targetDir.mkdirs();

        //Determine the name of the target file
        String targetPath = targetDir.getAbsolutePath();
        if (targetPath != null) {
            targetPath = uniqueFilePath(targetPath, suggestedTitle, extension);
        }
        Uri targetUri = null;
        File targetFile = null;
        if (targetPath != null) {
            targetUri = Uri.parse(targetPath);
            if (targetUri != null) {
                targetFile = new File(targetUri.getPath());
            }
        }

        //Copy the asset to the filesystem
        if (targetFile != null) {
            try {
                // openFd needs an asset stored uncompressed. Any IOException from opening, copying
                // or closing is caught below and turns into a null result.
                copyAsset(getResources().getAssets().openFd(assetPath), targetFile);
                // Tell the media scanner about the new file.
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
                // Asks the media scanner to index the copy. The scan runs on its own, which is why
                // setAsWallpaper still inserts a MediaStore row itself when its path lookup finds
                // nothing.
                sendBroadcast(scanFileIntent);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return targetUri;
    }

    private static String uniqueFilePath(String parent, String title, String extension) {
        String name = title + extension;
        File f = new File(parent, name);

        int offset = 0;
        while (f.exists()) {
            offset++;
            name = title + offset + extension;
            f = new File(parent, name);
        }
        return "file://" + parent + File.separator + name;
    }

    /**
     * Copy the given asset to the specified file.
     *
     * @param assetFd input asset file
     * @param outFile Path to asset copy destination.
     * @throws IOException if reading, writing or closing fails
     */
    private static void copyAsset(AssetFileDescriptor assetFd, File outFile)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // The loop copies 8 KB at a time until read signals end of stream with -1.
            final byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            int readLen = 0;
            while ((readLen = in.read(buf)) != -1) {
                out.write(buf, 0, readLen);
            }
        } catch (final IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output stream also flushes its last partial buffer to the file.
            // An exception thrown here replaces any exception already propagating from the try
            // block.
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
     * Indexes R.array.Gallery116112_photo_files, while the adapter draws thumbnails from
     * Gallery116112_photo_index_files. A position means the same photo only if both arrays list
     * photos in the same order. An empty entry yields "", which callers treat as having no photo.
     */
    private String getPhotoPath(int i) {
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery116112_photo_files);
        if ("".equals(photoFiles[i])) return "";
        return "Gallery116112/gallery_710974_605259_116112/" + photoFiles[i];
    }

    /**
     * Does nothing when wallpaper is disabled or the entry is empty. Otherwise it either offers
     * the copied image to an ATTACH_DATA chooser or, in the else branch, streams the asset
     * straight into WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        //Check if the function is enabled.
        if (!wallpaperEnabled) {
            return;
        }

        //Use WallpaperManager directly only before Gingerbread, unless the chooser is preferred
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.hasSetAsIntent()) {
            if (wallpaperEnabled) {
                String assetName = getPhotoPath(position);
                if (assetName == "") return;

                //Copy the file to the pictures folder and give it nice name
                Uri destinationUri = copyPhotoToPictures(position, wallpaperEnabled);
                if (destinationUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File file = new File(destinationUri.getPath());

                String imagePath = file.getAbsolutePath();

                // Check if file is indexed on MediaStore
                Uri uri = null;
                // Looks for a MediaStore image row whose DATA column equals the copy's absolute
                // path. A match gives a content Uri of the form EXTERNAL_CONTENT_URI/<id>.
                Cursor cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        MediaStore.Images.ImageColumns.DATA + "=? ",
                        new String[]{imagePath}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    uri = Uri.withAppendedPath(baseUri, String.valueOf(id));
                } else if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.ImageColumns.DATA, imagePath);
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }

                if (cursor != null) {
                    cursor.close();
                }

                // Without a content Uri, nothing is offered and no toast is shown.
                if (uri == null) return;
                // The read and write grant flags let whichever app the user picks open the content
                // Uri. The "mimeType" extra repeats the type for receivers that read it from the
                // extras.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();

                try {
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    if (WallpaperHelper.hasFallback()) {
                        WallpaperHelper.runFallback(this);
                    } else {
                        try {
                            if (assetName != "") {
                                try {
                                    // Raised before setStream so that the WALLPAPER_CHANGED
                                    // broadcast the write triggers finds the flag set and shows
                                    // the success toast.
                                    wallpaperSetPending = true;
                                    InputStream is = getResources().getAssets().open(assetName);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(is);
                                    } finally {
                                        is.close();
                                    }

                                    getActivityTitleForAnalytics();
                                } catch (IOException e2) {
                                    wallpaperSetPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e2) {
                            //do nothing
                        }
                    }
                }
            }
        } else {
            // Taken only below API 9 when WallpaperHelper reports no set-as intent. The asset goes
            // straight to WallpaperManager with no copy and no permission use.
            String assetName = getPhotoPath(position);
            if (assetName != "") {
                try {
                    wallpaperSetPending = true;
                    InputStream is = getResources().getAssets().open(assetName);
                    try {
                        WallpaperManager.getInstance(this).setStream(is);
                    } finally {
                        is.close();
                    }

                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final void openPhotoDetail(int position) {
        try {
            //Create the intent and open the photo.

            Class<?> clazz = Class.forName("com.Albelio.Backgroundsformessenger.Gallery116112_Content");
            Intent intent = new Intent(this, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);

            ActivityNavigator.start(this, intent);
        } catch (ClassNotFoundException e) {
            //Do nothing.
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery116112_activity_title);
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
        // The parent activity class names come from a resource array, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the "material" key.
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
        final int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) return super.onContextItemSelected(item);

        switch (item.getGroupId()) {
            case 1: //Set as wallpaper
                if (!wallpaperEnabled) break;

                //Check for permissions before we proceed
                permissionRequestCode = 2;
                selectedPosition = position;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Shows an explanation first. Only the OK button goes on to request the
                    // permission; Cancel drops the action.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        final String infoText = getString(R.string.file_save_permission_request);
                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Gallery116112.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                }
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                        builder.setMessage(infoText).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
                        android.support.v7.app.AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                2);
                    }
                } else {
                    // Permission is already granted, so the wallpaper is set right away.
                    setAsWallpaper(position);
                }
                break;
            case 2:
                break;
            case 3: //Share
                if (!shareEnabled) break;
                Intent shareIntent = null;
                final String shareTitle = getString(R.string.share_using);
                if (shareEnabled) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    // The type is always image/jpeg, whatever the asset's extension. The stream
                    // Uri is the provider authority followed by the asset path from getPhotoPath.
                    // An empty entry leaves shareIntent null, so no chooser opens.
                    shareIntent.setType("image/jpeg");
                    final String path = getPhotoPath(position);
                    if (path != "") {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.Albelio.Backgroundsformessenger.provider.FileAssetProvider/" + path));
                        shareIntent = Intent.createChooser(shareIntent, shareTitle);
                    } else {
                        shareIntent = null;
                    }
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Every handled group, including 2 and actions skipped while disabled, reports the event
        // as consumed.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered on every create and paired with the unregister call in onDestroy.
        registerReceiver(wallpaperReceiver, intentFilter);

        if (displayMode == -1) displayMode = GalleryIdProvider.getGalleryId(this);

        setToolbarTitle(R.string.Gallery116112_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            //Find the dimensions of the display
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            //Find the best thumbnail size for the current screen.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Rounds the width division up: when the fractional quotient exceeds the integer one,
            // one more column is added.
            columnCount = (double) display.getWidth() / thumbnailSize > display.getWidth() / thumbnailSize ? (display.getWidth() / thumbnailSize + 1) : display.getWidth() / thumbnailSize;
            // Recomputed so that columnCount thumbnails fill the whole width without a gap.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0://List
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1://Grid
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            thumbnailAdapter = new ThumbnailAdapter(this, thumbnailSize, this);
            if (layoutType == 1) {
                // Spacing is added only for the grid layout.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(thumbnailAdapter);
        }

        //Load and display ad
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        //Load and display ad
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    int permissionRequestCode;
    private int selectedPosition;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Code 2 is the wallpaper storage request. An empty grantResults means the request was
        // cancelled, and a denial leaves the stored position unused.
        switch (requestCode) {
            case 2: { //Storage permission for setting the wallpaper
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPosition);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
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
        // This layout supplies R.id.recycler and R.id.contentAdLayout. If the recycler is missing,
        // onCreate skips the grid setup.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Reacts to any wallpaper change while the flag is set, including one made by another app.
     * Clearing the flag limits it to one toast per direct write.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Reads the thumbnail file names once in the constructor, so the item count is the length of
     * that array.
     */
    public static final class ThumbnailAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        int photoFilesRes = R.array.Gallery116112_photo_index_files;

        private int thumbnailSize;
        Resources resources;
        String[] photoFiles;
        private BitmapLoader imageLoader = null;
        private PhotoClickListener clickListener;

        public ThumbnailAdapter(final Context context, final int thumbnailSize, final PhotoClickListener clickListener) {
            super();
            this.inflater = LayoutInflater.from(context);
            imageLoader = BitmapLoader.getInstance(context);

            resources = context.getResources();

            photoFiles = resources.getStringArray(photoFilesRes);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;

            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // Uses the same asset folder as getPhotoPath, but with names from the index array.
                final String fileName = "Gallery116112/gallery_710974_605259_116112/" + photoFiles[position];
                ImageCallback imageCallback = new ImageCallback(thumbnailHolder.thumbnail, fileName);
                // The tag records which file this view is waiting for. It is cleared when
                // loadBitmap returns the drawable at once.
                thumbnailHolder.thumbnail.setTag(fileName);

                // A non-null drawable is shown at once and the tag cleared. On null, the view
                // keeps the tag and its previous image, and the callback, built from the view and
                // the file name, is handed to the loader.
                BitmapDrawable drawable = imageLoader.loadBitmap(fileName, imageCallback);
                if (drawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }


        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View layout = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            // Each holder gets the size so that its image is laid out as a thumbnailSize square.
            return new ThumbnailHolder(layout, thumbnailSize, clickListener);
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener itemClickListener;

            public ThumbnailHolder(View v, int thumbnailSize, final PhotoClickListener itemClickListener) {
                super(v);
                this.itemClickListener = itemClickListener;
                v.setOnClickListener(this);
                // The context menu is attached only if at least one action is enabled, so long
                // presses do nothing otherwise.
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(final View v) {
                if (itemClickListener != null) {
                    // getAdapterPosition can return NO_POSITION while the adapter is updating, and
                    // that value is passed on unchanged.
                    int position = getAdapterPosition();
                    itemClickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
                // Used as the menu item id. onContextItemSelected hands NO_POSITION to the
                // superclass.
                final int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // Group ids 1 and 3 must match the cases in onContextItemSelected.
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
