/*
 * Shows the gallery's images as a grid of square thumbnails, opens a detail activity when one is
 * tapped, and offers a long-press menu to set an image as wallpaper or share it. Thumbnail size
 * and column count are worked out in onCreate from the display size, and PhotoAdapter loads each
 * thumbnail from the gallery's asset folder. Setting a wallpaper goes from onContextItemSelected
 * through a storage permission check, possibly a wait for onRequestPermissionsResult, and then
 * setAsWallpaper. setAsWallpaper copies the asset into public Pictures storage, resolves a
 * MediaStore URI for the copy and hands it to an ACTION_ATTACH_DATA chooser, or streams the asset
 * straight into WallpaperManager. selectedItemId carries the chosen image across the permission
 * round trip, and wallpaperChangePending links a direct wallpaper set to the success toast shown
 * by the receiver registered in onCreate and unregistered in onDestroy.
 */
package com.Albelio.Backgroundsformessenger;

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

/*
* Class "Gallery117195"
* Implementation for gallery activity in gallery id #117195.
* It compares the screen dimensions to the thumbnail sizes to determines a layout
* that best fits the current display.
*/
public class Gallery117195 extends AndromoActivity implements
        PhotoClickListener{

    // configuration variables
    private static boolean wallpaperEnabled = !Compatibility.isWallpaperUnsupported();
    /**
     * Static so that the static nested ThumbnailViewHolder can read it, together with
     * wallpaperEnabled, when deciding which context menu entries to offer.
     */
    private static boolean shareEnabled = true;
    /**
     * Assigned in onCreate from R.id.recycler; it stays null when the layout has no such view, and
     * the whole thumbnail setup is then skipped.
     */
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    /**
     * -1 means not yet assigned; onCreate fills it only while it still holds -1.
     */
    int displayDensity = -1;  // default display density
    private int selectedIndex = -1;
    /**
     * Set to 2 before the rationale dialog is shown, because the dialog's listener passes this
     * field to requestPermissions and onRequestPermissionsResult only acts on code 2.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the long-pressed thumbnail, kept here because setAsWallpaper may only
     * run later, after the asynchronous permission result arrives.
     */
    private int selectedItemId;
    /**
     * True only while a direct WallpaperManager.setStream call is in progress or has just
     * succeeded; the receiver shows the success toast and clears it, and every IOException path
     * clears it too.
     */
    private boolean wallpaperChangePending = false;
    /**
     * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Side length in pixels of each square thumbnail, computed in onCreate and passed to
     * PhotoAdapter.
     */
    private int itemWidth = 0;
    private int spanCount = 0;
    /**
     * 0 selects a linear list and 1 selects a grid; with the value 1 set here, onCreate builds a
     * GridLayoutManager and adds the spacing decoration.
     */
    private int layoutMode = 1;

    /**
     * Checks the active theme for the navigation to the parent activity.
     */
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();

    /********************************************************************************
    *  Copies the image asset passed with the index into the public Pictures directory.
    *  also notifies the media scanner about the file creation so that the image gets
    *  included in image galleries.
    *
    */
    private Uri copyAssetToPictures(int photoIndex, boolean forWallpaper) {

        // assetPath returns its empty result when the resource array entry is empty; the copy
        // below only runs for a real path, and otherwise null is returned.
        String assetFilePath = assetPath(photoIndex);
        Uri fileUri = null;
        File destFile = null;

        if (assetFilePath != "") {
            Uri assetFileUri = Uri.parse(assetFilePath);

            if (assetFileUri != null) {
                // The last segment is the bare file name with its extension, e.g. "beach.png"
                // gives fileExtension ".png", with the dot included.
                String fileName = assetFileUri.getLastPathSegment();
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                
                // in case of wallpaper write the asset into a file named "wallpaper"
                if (forWallpaper) {
                    // For a wallpaper, only the extension of the original name is kept, so
                    // "beach.png" is written as "wallpaper.png", or "wallpaper1.png" and so on
                    // once earlier copies exist.
                    if(fileName == null || "".equals(fileName)){
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    // An empty name falls back to "image" with a ".jpg" extension; otherwise the
                    // name found above is kept.
                    if(fileName == null || "".equals(fileName)){
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                // on android 2.2 or higher.
                File dir;

                // Environment.getExternalStoragePublicDirectory exists from API 8 (FROYO); older
                // builds assemble the same Pictures subfolder path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // get the directory for the user's public pictures directory.
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            , File.separator + "Wallpapers for messenger");
                } else {
                    // older devices based on android 2.1
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers for messenger");
                }
                // The result of mkdirs is not checked; if the folder still cannot be written,
                // opening the output file in copyAssetToFile throws an IOException and this method
                // returns null.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String uniqueFileUri = dir.getAbsolutePath();
                if (uniqueFileUri != null) {
                    uniqueFileUri = uniqueFileUri(uniqueFileUri, fileName, fileExtension);
                }
                if (uniqueFileUri != null) {
                    fileUri = Uri.parse(uniqueFileUri);

                    if (fileUri != null) {
                        destFile = new File(fileUri.getPath());
                    }
                }
                if (destFile != null) {
                    try {
                        // AssetManager.openFd works only on assets stored uncompressed in the
                        // package; a compressed asset makes it throw, which ends in the null
                        // return below.
                        copyAssetToFile(getResources().getAssets().openFd(assetFilePath), destFile);
                        // notify media scanner about the new file, so that it is immediately available to the user
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                        // The media scanner broadcast lets galleries pick up the new file; the
                        // scan runs asynchronously, which is why setAsWallpaper can also insert a
                        // MediaStore row itself.
                        sendBroadcast(scanIntent);

                        return fileUri;
                    } catch (IOException e) {
                        // Any copy failure is reported as null, which setAsWallpaper turns into
                        // the "failed to set wallpaper" toast.
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }

        // Reached only when nothing was copied, so the value returned here is null.
        return fileUri;
    }

    /********************************************************************************
    *  Generate unique file name for external file.
    *
    */
    private static String uniqueFileUri(String directory, String fileName, String fileExtension) {
        // The counter is inserted between name and extension and grows until a free name is found:
        // "wallpaper.jpg", then "wallpaper1.jpg", "wallpaper2.jpg" and so on, so an existing file
        // is never overwritten.
        int i = 0;
        String fileNameToTest = fileName + fileExtension;
        File testFile = new File(directory, fileNameToTest);
        while (testFile.exists()) {
            ++i;
            fileNameToTest = fileName + i + fileExtension;
            testFile = new File(directory, fileNameToTest);
        }

        return "file://" + directory + File.separator + fileNameToTest;
    }

    /********************************************************************************
    *  Perform a copy of an asset into the file specified with a parameter.
    *
    */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destFile) throws IOException {

        // Both streams start as null so the finally block closes only those that were actually
        // opened.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(
                    assetFileDescriptor.createInputStream());

            // If creating the output file fails, the input stream is already open and is still
            // closed in the finally block.
            out = new BufferedOutputStream(
                    new FileOutputStream(destFile));

            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of stream; only len bytes are written each time, so a final
            // partial buffer is copied without trailing garbage.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

        } catch (IOException e) {
            // The exception is logged and rethrown so that copyAssetToPictures can report the
            // failure as null.
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                // Closing the BufferedOutputStream also flushes its last buffered bytes to the
                // file, so the copy is complete only after this close succeeds.
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /********************************************************************************/
    private String assetPath(int photoIndex) {

        // photoIndex must be a valid index into the array; an empty entry yields the empty string,
        // which every caller treats as "no image".
        String fileName = "";
        // Callers pass adapter positions from PhotoAdapter, which reads
        // Gallery117195_photo_index_files, as indexes into this array, so the two arrays are
        // expected to list the images in the same order.
        String [] params = getResources().getStringArray( R.array.Gallery117195_photo_files );
        if (!"".equals(params[photoIndex])) {
            fileName = "Gallery117195/gallery_710974_605259_117195/" + params[photoIndex];
        }
        return fileName;
    }

    /********************************************************************************/
    private void setAsWallpaper(int photoIndex)
    {
        // When wallpapers are unsupported, the call does nothing, so callers need not check again.
        if (!wallpaperEnabled) {
            return;
        }
        // Below API 9 (GINGERBREAD), and when WallpaperHelper reports no set-as intent, the asset
        // is streamed straight into WallpaperManager and the chooser path is skipped.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && !WallpaperHelper.hasSetAsIntent())
        {
            // legacy way for api level 7
            String fileName = assetPath(photoIndex);
			if (fileName != "") {
				try {
					// The flag is raised before setStream so that the ACTION_WALLPAPER_CHANGED
					// broadcast caused by this call makes the receiver show the success toast.
					wallpaperChangePending = true;
					InputStream ins = getResources().getAssets().open(fileName);

					WallpaperManager wpManager;
					wpManager = WallpaperManager.getInstance(this);
					try {
						// The finally block closes the asset stream whether or not setStream
						// succeeds.
						wpManager.setStream(ins);
					} finally {
						ins.close();
					}

					getActivityTitleForAnalytics();
				} catch (IOException e1) {
                    // Clearing the flag on failure keeps a later wallpaper change made elsewhere
                    // from producing a false success toast.
                    wallpaperChangePending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG).show();
				}
			}
            // The legacy branch returns here in every case and never reaches the chooser code
            // below.
            return;
        }
        if (wallpaperEnabled) {
            String fileName;
            fileName = assetPath(photoIndex);
            if (fileName != "") {
                Uri imageUri;
                File imageFile;
                // The chooser's target app receives a MediaStore URI for this public copy rather
                // than the packaged asset; a null result means the copy failed.
                imageUri = copyAssetToPictures(photoIndex, wallpaperEnabled);
                if (imageUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                imageFile = new File(imageUri.getPath());
                String filePath = imageFile.getAbsolutePath();
                ContentResolver cr = getContentResolver();
                // Looks up an existing MediaStore row whose DATA column equals the copy's absolute
                // path, so that its _ID can form a content URI.
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{filePath}, null);

                // A found row with _ID 42 gives the URI EXTERNAL_CONTENT_URI plus "/42".
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    int id = cursor.getInt(index);
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    // With neither a row nor a file there is nothing to hand over, and the method
                    // ends without launching anything.
                    imageUri = null;
                }

                if (cursor != null) {
                    cursor.close();
                }

                if (imageUri != null) {
                    // ACTION_ATTACH_DATA with an image type lets any installed app that accepts
                    // images offer to use this one; the read and write grant flags pass URI access
                    // to the chosen app.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    String chooserTitle = getString(R.string.set_as_chooser_title);
                    Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
                    // FLAG_ACTIVITY_NEW_TASK makes the chooser start in a task of its own.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        // ActivityNotFoundException means no app handles the chooser intent; the
                        // handler then uses WallpaperHelper's fallback or, failing that, the
                        // direct WallpaperManager route.
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.runFallback(this);
                        } else {
                            try {
                                // legacy way for api level 7
                                if (fileName != "") {
                                    try {
                                        // Same direct route as the legacy branch above, with the
                                        // same flag handling so the receiver can confirm success.
                                        wallpaperChangePending = true;
                                        InputStream ins = getResources().getAssets().open(fileName);

                                        WallpaperManager wpManager;
                                        wpManager = WallpaperManager.getInstance(this);
                                        try {
                                            wpManager.setStream(ins);
                                        } finally {
                                            ins.close();
                                        }

                                        getActivityTitleForAnalytics();
                                    } catch (IOException e1) {
                                        wallpaperChangePending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (final NullPointerException e2) {
                                // A NullPointerException during the direct route ends the method
                                // without any toast.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /********************************************************************************/
    @Override
    public final void openPhotoDetail(int photoIndex){

        // call the content display activity
        String className = "com.Albelio.Backgroundsformessenger.Gallery117195_Content";
        Intent i;
        // The detail activity class is looked up by name at run time; if it cannot be found, the
        // exception is swallowed and the tap does nothing.
        try {
            Class<?> galleryClass = Class.forName(className);
            i = new Intent(this, galleryClass);
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing detail activity in the back stack instead
            // of stacking another, and "index_position" tells it which image to show.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("index_position",  photoIndex);
            ActivityNavigator.start(this, i);
        } catch (ClassNotFoundException e) {
        }
    }

    /********************************************************************************/
    /**
    * Handles the result of the storage permission request.
    *
    * @param requestCode the request corresponding to the permission
    * @param permissions list of permissions requested
    * @param grantResults results for the corresponding permissions
    * */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 2 is the one used by both permission request paths in onContextItemSelected.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission OK
                    setAsWallpaper(selectedItemId);
                }
                // A denied or cancelled request (empty results) does nothing, so no wallpaper is
                // set and no message is shown.
                return;
            }

            default:
                // if the request code was not as expected call the superclass code
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /********************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        IntentFilter intentFilter =
                new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver must be registered before any wallpaper action so that the pending-change
        // toast can fire; it is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(wallpaperReceiver, intentFilter);

        if (displayDensity == -1) {
            // The value comes from GalleryIdProvider and is only fetched while the field still
            // holds the -1 default.
            displayDensity = GalleryIdProvider.getGalleryId(this);
        }

        setToolbarTitle(R.string.Gallery117195_activity_title);
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // fit as many thumbnails of a third of the smaller screen side into a row as possible
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // The starting width is a third of the shorter screen side, in pixels.
            itemWidth = Math.min(display.getWidth()/3, display.getHeight()/3);
            // Integer division gives the floor; the next check rounds up when there is a remainder.
            // On 1080x1920, 1080/360 = 3 exactly, so spanCount stays 3 and itemWidth stays 360.
            spanCount = display.getWidth() / itemWidth;
            // In landscape at 1920x1080, itemWidth starts at 360; 1920/360 is 5 by integer
            // division but 5.33 exactly, so spanCount becomes 6.
            if (spanCount < (double) display.getWidth() / itemWidth) {
                ++spanCount;
            }
            // Spreading the full width over spanCount columns makes the thumbnails fill each row;
            // in the landscape case 1920/6 gives 320 pixels instead of 360.
            itemWidth = (int) ((float) display.getWidth() / spanCount);

            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            // choose the layout manager for the layout mode (0 = list, 1 = grid)
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                // Any layoutMode other than 0 or 1 also gets a linear list.
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            // create the thumbnail adapter
            adapter = new PhotoAdapter(this, itemWidth, this);
            // The spacing decoration is added only in grid mode; adding it again on a later call
            // would stack the spacing, so it belongs in onCreate only.
            if (layoutMode == 1) {
                RecyclerView.ItemDecoration itemDecoration = new SpacingItemDecoration(this, 4.0F);
                recyclerView.addItemDecoration(itemDecoration);
            }
            recyclerView.setAdapter(adapter);
        }
        // load content ads
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        // Content ads are requested as soon as the screen is built; onDelayedAdLoad requests them
        // again for the same layout.
        AdLoader.loadAd(this, layout);
    }

    /********************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // These menu and lifecycle overrides only delegate to the base activity and add no
        // behaviour of their own.
        return super.onCreateOptionsMenu(menu);
    }

    /********************************************************************************/
    /**
    * Event Handling for Individual menu item selected.
    * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected (item);
    }

    /********************************************************************************/
    @Override
    protected void onStart() {
        super.onStart();
    }

    /********************************************************************************/
    @Override
    protected void onResume() {

        super.onResume();
    }

    /********************************************************************************/
    @Override
    protected void onPause() {
        super.onPause();
    }

    /********************************************************************************/
    @Override
    protected void onStop() {
        super.onStop();
    }

    /*************************************************************************************************
    * Sets the layout of this activity.
    */
    @Override
    protected void setContentView() {
        // The inflated layout supplies the R.id.recycler and R.id.contentAdLayout views that
        // onCreate and onDelayedAdLoad look up.
        setContentView(R.layout.photo_index_main);
    }

    /*************************************************************************************************
    * Loads the content ads when the delayed ad loading is triggered.
    */
    @Override
    public void onDelayedAdLoad() {

        // The base class work runs first, then ads are loaded into the same contentAdLayout used
        // in onCreate.
        super.onDelayedAdLoad();
        LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, layout);
    }

    /*************************************************************************************************/
    @Override
    protected boolean isDetailActivity() {
        // Tells the base activity that this is the index screen, not the detail screen.
        return false;
    }

    /*************************************************************************************************/
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /*************************************************************************************************
    * Return the title for the activity used to create analytics data.
    *
    */
    @Override
    protected String getActivityTitleForAnalytics() {
        // The same string resource is used as the toolbar title in onCreate.
        return getString(R.string.Gallery117195_activity_title);
    }

    /*************************************************************************************************/
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /*************************************************************************************************
    * Returns an array containing the class names of the potential navigation parent classes.
    */
    @Override
    public String[] getParentClassNamesArray() {

        // Candidate parent activity class names are read from a resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable(){
        // Whether up-navigation to a parent is offered depends on themeChecker's answer for the
        // "material" theme.
        return themeChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /*************************************************************************************************/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*************************************************************************************************/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this call the receiver registered in onCreate would stay attached to a destroyed
        // activity.
        unregisterReceiver(wallpaperReceiver);
    }

    /*************************************************************************************************/
    public static final class PhotoAdapter extends RecyclerView.Adapter{

        // used for the index view items
        private final LayoutInflater inflater;
        /**
         * Obtained through BitmapLoader.getInstance in the constructor; loadBitmap returns a
         * cached drawable or null and later reports through the callback.
         */
        private BitmapLoader imageLoader = null;
        /**
         * Thumbnail file names relative to the gallery asset folder; getItemCount is this array's
         * length, and positions are used as image indexes elsewhere in the activity.
         */
        String[] photoFiles;
        Resources resources;
        int layoutResId = R.array.Gallery117195_photo_index_files;
        private PhotoClickListener clickListener;
        /**
         * Width and height in pixels of every thumbnail view, taken from the itemWidth computed in
         * onCreate.
         */
        private int thumbSize;

        /**
         * Initialize the grid adapter
         *
         * @param squareSize size of thumbnail - same as width and height
         */
        public PhotoAdapter(Context context, int squareSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = BitmapLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(layoutResId);
            this.thumbSize = squareSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            // An empty array gives an empty grid; each position maps to one entry of photoFiles.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The cast is valid because onCreateViewHolder creates only ThumbnailViewHolder
            // instances.
            ThumbnailViewHolder itemHolder = (ThumbnailViewHolder) holder;
            if (itemHolder != null && itemHolder.thumbnail != null) {
				// Gallery117195_photo_index_files array holds the list of filenames.
				// Prepend the asset folder of the gallery
				String imageFileAssetPath = "Gallery117195/gallery_710974_605259_117195/" + photoFiles[position];
				// The callback is given the view and the asset path, and the view is tagged with
				// that path before loading starts.
				ImageCallback callback = new ImageCallback(itemHolder.thumbnail, imageFileAssetPath);
				itemHolder.thumbnail.setTag(imageFileAssetPath);

				// get the image content (if in cache) or null if it isn't available yet
				BitmapDrawable image = imageLoader.loadBitmap(imageFileAssetPath, callback);
				// A cached drawable is shown immediately and the tag is cleared; on null the
				// thumbnail is left to the callback.
				if (image != null) {
					itemHolder.thumbnail.setImageDrawable(image);
					itemHolder.thumbnail.setTag(null);
				}
			}
        }

        /**
         * The thumbnail inside each new entry is sized to thumbSize by the ThumbnailViewHolder
         * constructor.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // создаём новый вид
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            // вид тут сделать с размером, рассчитанном выше

            return new ThumbnailViewHolder(v, thumbSize, clickListener);
        }

        /**
         * A tap on an entry opens the detail screen through the click listener, and a long press
         * builds the context menu.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailViewHolder(View v, int thumbSize, PhotoClickListener listener) {
                super(v);

                // create the thumbnail used to display each image in the index
                clickListener = listener;
                v.setOnClickListener(this);
                // The context menu listener is attached only when at least one of wallpaper and
                // sharing is enabled, so otherwise a long press shows no menu.
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Square layout params of thumbSize on both sides, e.g. 320x320 pixels in the
                    // landscape example.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
                    // updating; the value is passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id and the group id names the action
                // (1 wallpaper, 3 share), which onContextItemSelected decodes.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(wallpaperEnabled ? 1 : 0, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(shareEnabled ? 3 : 0, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /*************************************************************************************************/
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        /*
        reactions to the wallpaper change event
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only a change started by this activity shows the toast; wallpaper changes made
            // elsewhere arrive with the flag false and are ignored.
            if (wallpaperChangePending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperChangePending = false;
            }
        }
    }

    /*************************************************************************************************
     *  context menu item actions
     */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent sendIntent;
		int id,  groupId;

        // get menu item id and group id
		id = item.getItemId();
		// The item id holds the adapter position, so NO_POSITION means no valid image and the item
		// goes to the base class.
		if (id == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
		groupId = item.getGroupId();

		// dispatch by menu item group id
		switch (groupId) {

            // Group 1 is the wallpaper entry; the item id is the image index.
            case 1: {
                if (wallpaperEnabled) {
                    // The stored code is read later by the dialog listener when it requests the
                    // permission.
                    permissionRequestCode = 2;

                    // keep the item for which the operation was requested in class variable
                    // because we may have to wait for asynchronous permission
                    selectedItemId = id;

                    // wallpaper can only be saved when the permission is granted.
                    // now check if the permission is already granted, and request, if necessary.
                    if (ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // display explanation about why we request the permission
                            String message = getString(R.string.file_save_permission_request);
                            // One listener serves both buttons; only the positive button requests
                            // the permission, and Cancel leaves the wallpaper unchanged.
                            DialogInterface.OnClickListener confirmationListener =
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int i) {
                                            switch (i) {

                                                // when the confirmation button is pressed, request the permission
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(Gallery117195.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                    break;
                                            }
                                        }
                                    };

                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, confirmationListener)
                                    .setNegativeButton(android.R.string.cancel, confirmationListener)
                                    .create()
                                    .show();
                            // Handled for now; the wallpaper is set later in
                            // onRequestPermissionsResult if the permission is granted.
                            return true;
                        }
                        // directly request the permission
                        ActivityCompat.requestPermissions(this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                2);
                        // Same request code 2, so the result is routed to the same case in
                        // onRequestPermissionsResult.
                        return true;
                    }

                    // With the permission already held, the wallpaper is set right away.
                    setAsWallpaper(selectedItemId);
                }
                break;
            }
			// Group 2 has no action and still reports the item as handled.
			case 2: {
				break;
			}
			// Group 3 is the share entry; the item id is again the image index.
			case 3: {
            	if (shareEnabled) {
            		// allow the user to share the image with installed applications.
            		sendIntent = null;
            		if (shareEnabled) {
						sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("image/jpeg");

						String imageFileName = "";

						// The stream URI appends this asset path to the FileAssetProvider content
						// URI, so the receiving app reads the image through that provider.
						imageFileName = assetPath(id);

						if (imageFileName != "") {
							sendIntent.putExtra(Intent.EXTRA_STREAM,
										Uri.parse("content://com.Albelio.Backgroundsformessenger.provider.FileAssetProvider/" + imageFileName));
	
							String chooserTitle = getString(R.string.share_using);
							sendIntent = Intent.createChooser(sendIntent, chooserTitle);
						} else {
							// An empty asset path leaves no intent, and the item is still reported
							// as handled without starting anything.
							sendIntent = null;
						}
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
						return true;
					}
            	}

            	break;
            }
			default:
				// Items from groups this activity does not use are left to the base class.
				return super.onContextItemSelected(item);
    	}
    	// Groups 1, 2 and 3 always end here as handled, even when the matching feature is
    	// disabled.
    	return true;
	}

}
