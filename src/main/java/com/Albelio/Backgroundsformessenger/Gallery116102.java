/*
 * Shows a grid of photos bundled as assets and lets the user open a photo, set it as the wallpaper
 * or share it from a long-press menu. onCreate registers a wallpaper-change receiver, sizes the
 * grid from the screen and attaches GalleryAdapter, whose ThumbnailHolder rows send taps to
 * openPhotoDetail and build the context menu. Menu choices arrive in onContextItemSelected, which
 * checks storage write permission and keeps the chosen position in selectedPosition until
 * onRequestPermissionsResult. setWallpaper copies the asset to public storage and offers a "set
 * as" chooser, or streams it to WallpaperManager; wallpaperPending links that stream path to the
 * receiver.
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
 * The activity passes itself to its adapter as the PhotoClickListener, so thumbnail taps come back
 * to openPhotoDetail.
 */
public class Gallery116102 extends AndromoActivity implements PhotoClickListener
{

    // RecyclerView instance that displays the photo album:
    protected RecyclerView recyclerView;

    // Custom adapter for the RecyclerView, implemented as nested class
    GalleryAdapter adapter;

    // Layout manager for the RecyclerView:
    protected RecyclerView.LayoutManager layoutManager;

    // Gallery identifier, resolved on creation
    int themeId = -1;

    // Code used in the permission request for WRITE_EXTERNAL_STORAGE
    int permissionRequestCode;

    /**
     * Static, so one checker is shared by every instance; isParentReachable queries it with the
     * "material" key.
     */
    private static AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();
    /**
     * Holds the adapter position chosen in the context menu across the asynchronous permission
     * request, so onRequestPermissionsResult can finish the same photo.
     */
    private int selectedPosition;
    private int lastSelected = -1;
    /**
     * True only while a direct WallpaperManager.setStream call is in progress or awaiting its
     * broadcast. It is cleared on IOException or by the receiver after the toast. The chooser path
     * never sets it, so no success toast follows a chooser pick.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired, because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangeReceiver();

    /**
     * itemSize and spanCount are filled in by onCreate from the display size; layoutType 1 selects
     * the grid and 0 a linear list.
     */
    private int itemSize = 0;
    private int spanCount = 0;
    private int layoutType = 1;

    /**
     * Evaluated once when the class loads. It gates the wallpaper menu entry, the menu handler and
     * setWallpaper itself.
     */
    private static boolean canSetWallpaper = !Compatibility.isWallpaperUnsupported();
    /**
     * Never changed here, so the share entry is always offered and the share branch always runs.
     */
    private static boolean canShare = true;


    private Uri prepareWallpaperUri(final int index, final boolean forWallpaper)
    {
        String filepath = getPhotoPath(index);
        if (filepath != "")
        {
            Uri photo = Uri.parse(filepath);
            if (photo != null)
            {
                String name = photo.getLastPathSegment();
                // The extension keeps its dot, e.g. "sea.png" gives ".png".
                String extension = name.substring(name.lastIndexOf("."));

                if (forWallpaper)
                {
                    if ((name != null) && (!"".equals(name)))
                    {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    }
                    else
                    {
                        name = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else if ((name == null) || ("".equals(name)))
                {
                    name = "image";
                    extension = ".jpg";
                }

                // create wallpaper directory if neccessary:
                File dir;
                // getExternalStoragePublicDirectory exists from API 8. Older releases build the
                // same Pictures path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Wallpapers for messenger");
                }
                else
                {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "Wallpapers for messenger");
                }
                if (!dir.exists())
                {
                    // Creates any missing parent folders too. If this fails, opening the output
                    // stream later raises an IOException and the method returns null.
                    dir.mkdirs();
                }

                File file;
                Uri outStreamUri = null;
                String sdCardPath = dir.getAbsolutePath();
                if (sdCardPath != null)
                {
                    sdCardPath = buildUniqueFileUri(sdCardPath, name, extension);
                }
                if (sdCardPath != null)
                {
                    outStreamUri = Uri.parse(sdCardPath);
                    file = (outStreamUri != null ? new File(outStreamUri.getPath()) : null);
                }
                else
                {
                    file = null;
                }

                // file is null exactly when outStreamUri is null, so the value returned below is
                // either null or the URI of a file this block has just written.
                if (file != null)
                {
                    try
                    {
                        copyAssetToFile(getResources().getAssets().openFd(filepath), file);
                        // Asks the media scanner to index the new file; setWallpaper then looks
                        // the file up in the media store by this path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outStreamUri));
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                        // A failed copy returns null, which setWallpaper reports with the failure
                        // toast.
                        return null;
                    }
                }
                return outStreamUri;
            }
        }

        return null;
    }

    // Gets a unique file name
    private static String buildUniqueFileUri(final String path, final String filename, final String extension)
    {
        // Tries name+extension first, then appends 1, 2 and so on until a free name is found. For
        // example, if wallpaper.jpg and wallpaper1.jpg exist, the result ends in wallpaper2.jpg.
        String uniqueFileName = filename + extension;
        int count = 0;

        File result = new File(path, uniqueFileName);
        while (result.exists())
        {
            ++count;
            uniqueFileName = filename + count + extension;
            result = new File(path, uniqueFileName);
        }

        return "file://" + path + File.separator + uniqueFileName;
    }


    // Copies the file with a given asset path to an output file
    private static void copyAssetToFile(AssetFileDescriptor assetFile, File outFile) throws IOException
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try
        {
            // Copies in 8 KB chunks until read returns -1 at the end of the asset, writing only
            // the bytesRead filled in by each read.
            byte[] byteBuffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFile.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outFile));

            int bytesRead;
            while ((bytesRead = inputStream.read(byteBuffer)) != -1)
            {
                outputStream.write(byteBuffer, 0, bytesRead);
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // Rethrown after logging so prepareWallpaperUri can turn the failure into a null
            // result.
            throw e;
        }
        finally
        {
            try
            {
                // Closing the BufferedOutputStream flushes its last buffered chunk, so the file is
                // only complete once this close succeeds.
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
                // A failure while closing also propagates, so a file that was not fully flushed is
                // treated as a failed copy.
                throw e;
            }
        }
    }


    // Gets the file path of an asset with a given photo index
    private String getPhotoPath(final int index)
    {
        // index must lie within the photo_files array. An empty entry maps to "", which every
        // caller treats as "no photo".
        String[] filenames = getResources().getStringArray(R.array.Gallery116102_photo_files);
        if (!"".equals(filenames[index]))
        {
            // Builds the asset-relative path that AssetManager.open and openFd expect, by
            // prefixing the gallery's asset folder.
            return "Gallery116102/gallery_710974_605259_116102/" + filenames[index];
        }
        return "";
    }


    /**
     * Does nothing when wallpapers are unsupported. On API 9 and above, or when WallpaperHelper
     * reports a set-as intent, it copies the photo to storage, resolves a media store URI and
     * opens the system "set as" chooser. Otherwise it streams the asset straight into
     * WallpaperManager.
     */
    private void setWallpaper(final int index)
    {
        if (!canSetWallpaper)
        {
            return;
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.hasSetAsIntent())
        {
            if (canSetWallpaper)
            {
                String filepath = getPhotoPath(index);
                if (filepath != "")
                {
                    // prepare wallpaper:
                    Uri bitmapUri = prepareWallpaperUri(index, canSetWallpaper);
                    // Copy failure or an empty path ends here with the failure toast, and no
                    // chooser is shown.
                    if (bitmapUri == null)
                    {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File outFile = new File(bitmapUri.getPath());

                    // Find the matching URI in the media store:
                    String filePath = outFile.getAbsolutePath();

                    Uri imageUri = null;

                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);
                    if (cursor != null && cursor.moveToFirst())
                    {
                        // The row id is appended to the images collection URI, e.g. id 42 gives
                        // that collection URI followed by /42.
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if (outFile.exists())
                    {
                        // If the scanner has not indexed the file yet, because its broadcast is
                        // handled asynchronously, a row with just the path is inserted directly.
                        // insert returns the new row's URI.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }


                    // Closed after both branches, whichever way the URI was found.
                    if (cursor != null)
                    {
                        cursor.close();
                    }

                    if (imageUri != null)
                    {
                        // build the new Intent with this URI and send it to the OS:
                        Intent shareIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        // ACTION_ATTACH_DATA with an image type is the system "set as" action. The
                        // extra and the grant flags let the chosen app read the image URI.
                        shareIntent.setDataAndType(imageUri, "image/*");
                        shareIntent.putExtra("mimeType", "image/*");
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(shareIntent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser run as its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try
                        {
                            startActivity(chooserIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // When no app handles the chooser, a helper fallback is tried first,
                            // then a direct WallpaperManager set from the asset.
                            if (WallpaperHelper.hasFallback())
                            {
                                WallpaperHelper.runFallback(this);
                            }
                            else
                            {
                                try
                                {
                                    if (filepath != "")
                                    {
                                        try
                                        {
                                            // Set before setStream so the WALLPAPER_CHANGED
                                            // broadcast that follows produces the success toast.
                                            wallpaperPending = true;
                                            InputStream inputStream = getResources().getAssets().open(filepath);
                                            WallpaperManager manager = WallpaperManager.getInstance(this);
                                            try
                                            {
                                                manager.setStream(inputStream);
                                            }
                                            finally
                                            {
                                                // The asset stream is closed even if setStream
                                                // throws.
                                                inputStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        }
                                        catch (IOException ex)
                                        {
                                            wallpaperPending = false;
                                            // this shouldn't happen - asset missing or I/O error - but if it does, notify the user:
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException ex)
                                {
                                    // ignored
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // Older releases without a set-as intent skip the storage copy and the media store,
            // and apply the asset directly.
            String filepath = getPhotoPath(index);
            if (filepath != "")
            {
                try
                {
                    // Marked pending first so the receiver can confirm success; any IOException
                    // resets it and shows the failure toast.
                    wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(filepath);
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    try
                    {
                        manager.setStream(inputStream);
                    }
                    finally
                    {
                        inputStream.close();
                    }
                    getActivityTitleForAnalytics();
                }
                catch (IOException e)
                {
                    wallpaperPending = false;
                    // this shouldn't happen - asset missing or I/O error - but if it does, notify the user:
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    @Override
    public final void openPhotoDetail(final int index)
    {
        // The detail activity is resolved by name at runtime. If that class cannot be found, the
        // tap is silently ignored.
        try
        {
            Class c = Class.forName("com.Albelio.Backgroundsformessenger.Gallery116102_Content");
            Intent intent = new Intent(this, c);
            // CLEAR_TOP reuses an existing detail activity in the back stack instead of stacking
            // another. The index is passed as "index_position".
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityNavigator.start(this, intent);
        }
        catch (ClassNotFoundException e)
        {
        }
    }


    @Override
    protected String getActivityTitleForAnalytics()
    {
        // The same string resource is also used as the toolbar title in onCreate.
        return getString(R.string.Gallery116102_activity_title);
    }


    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }


    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }


    @Override
    public String[] getParentClassNamesArray()
    {
        // Class names of possible parent screens, read from a resource array for use by the base
        // activity.
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }


    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static checker with the "material" key.
        return parentChecker.isReachable(this, "material");
    }


    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }


    /**
     * onCreateContextMenu stores the adapter position as the item id and the action as the group
     * id: 1 sets the wallpaper and 3 shares. Group 2 is never added by this activity.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int selectedPosition = item.getItemId();
        // NO_POSITION (-1) arrives when the holder was no longer bound as the menu was built; the
        // base class handles those items.
        if (selectedPosition == RecyclerView.NO_POSITION)
        {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId())
        {
            case 1: // set as wallpaper
                if (canSetWallpaper)
                {
                    // Request code 2 must match the case in onRequestPermissionsResult, or the
                    // granted permission would never resume the wallpaper action.
                    final int code = 2;
                    permissionRequestCode = code;
                    // The local variable shadows the field, so this explicit assignment is what
                    // preserves the position for the permission callback.
                    this.selectedPosition = selectedPosition;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        // Permission has not been granted, therefore prompt the user to grant permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            String message = getString(R.string.file_save_permission_request);
                            // Only the positive button triggers the permission request; cancel
                            // just closes the dialog and leaves the wallpaper unset.
                            DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which)
                                {
                                    switch (which)
                                    {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            //Prompt the user once explanation has been shown
                                            ActivityCompat.requestPermissions(Gallery116102.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;
                                    }
                                }
                            };

                            new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener).create().show();
                        }
                        else
                        {
                            // Without a rationale to show, the system prompt opens directly; the
                            // result arrives in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    code);
                        }
                    }
                    else
                    {
                        // The permission is already granted, so the wallpaper is set at once.
                        setWallpaper(this.selectedPosition);
                    }
                    // The item is reported as handled even while the permission prompt is still
                    // open.
                    return true;
                }
                break;

            case 2:
                // no action for this group
                break;

            case 3: // share
                if (canShare)
                {
                    Intent shareIntent = null;
                    if (canShare)
                    {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");

                        // The photo is shared as a content URI served by the app's asset provider,
                        // so no copy to storage is needed. The MIME type is fixed as image/jpeg.
                        String filepath = getPhotoPath(selectedPosition);
                        if (filepath != "")
                        {
                            // The asset-relative path is appended directly after the provider
                            // authority.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.Albelio.Backgroundsformessenger.provider.FileAssetProvider/" + filepath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        else
                        {
                            // An empty asset path leaves no intent, so nothing is started but the
                            // click still counts as handled.
                            shareIntent = null;
                        }
                     }

                    if (shareIntent != null)
                    {
                        startActivity(shareIntent);
                    }
                    return true;
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }

        // Reached for group 2 and for groups 1 or 3 when their flag is off; the event is still
        // reported as consumed.
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The receiver is registered before anything else can start a wallpaper change, so no
        // WALLPAPER_CHANGED broadcast is missed.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, filter);

        // The gallery id is resolved only once per instance, while themeId still holds its -1
        // default.
        if (themeId == -1)
        {
            themeId = GalleryIdProvider.getGalleryId(this);
        }
        setToolbarTitle(R.string.Gallery116102_activity_title);

        // recyclerView instance that displays the image album:
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            // Gets the reference to the system's WindowManager and uses it to figure out the screen size.
            // Uses this information to configure the span count of the RecyclerView instance.
            final WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();
            // Cells start at a third of the shorter side. For example, a 1000x1920 screen gives
            // min(333, 640) = 333 and 1000 / 333 = 3 columns.
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemSize;
            // If the integer column count falls short of the exact ratio, one column is added. In
            // the example, 3 < 3.003, so spanCount becomes 4, while 1080 / 360 = 3 exactly stays
            // 3.
            if ((double)spanCount < ((double)display.getWidth() / (double)itemSize))
            {
                spanCount += 1;
            }
            // Cells are resized so spanCount of them fill the width. In the example, 1000 / 4 =
            // 250 pixels each, and a 1920x1080 landscape screen gives 6 cells of 320.
            itemSize = display.getWidth() / spanCount;

            // Fixed size lets RecyclerView skip re-measuring itself when item content changes.
            recyclerView.setHasFixedSize(true);

            // choose a linear or grid layout manager; the grid uses the computed span count:
            switch(layoutType)
            {
                // layoutType is 1 unless changed elsewhere, so the grid branch is the one taken.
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

            // Custom adapter for the RecyclerView instance
            adapter = new GalleryAdapter(this, itemSize, this);

            // padding around the grid cells:
            if (layoutType == 1)
            {
                // Cell spacing is added only for the grid; a linear list has no gaps to fill.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(adapter);
        }

        // Add bottom banner ad
        final LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // The bottom banner is requested here and again from onDelayedAdLoad.
        AdLoader.loadAd(this, contentAdLayout);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDelayedAdLoad()
    {
        // display a banner ad after the page has loaded
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // Looks the container up again, since this callback can run separately from onCreate.
        AdLoader.loadAd(this, contentAdLayout);
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Balances the registration made in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
    }


    // Listener for the response to the WRITE_EXTERNAL_STORAGE permission request:
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults)
    {
        // Only code 2, the wallpaper request from onContextItemSelected, is handled here; every
        // other code goes to the base class.
        switch (requestCode)
        {
            case 2: // Permission request original code
            {
                // On a grant, setWallpaper runs with the selectedPosition field saved when the
                // menu item was chosen.
                if (grantResults.length > 0)
                {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        // Permission was granted, so execute the interrupted operation:
                        setWallpaper(selectedPosition);
                    }
                    // else: permission denied, so the wallpaper is not set and no further action is taken
                }
                break;
            }
            default:
                // Call the base class
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }


    @Override
    protected void onStart()
    {
        super.onStart();
    }


    @Override
    protected void onStop()
    {
        super.onStop();
    }


    @Override
    protected void setContentView()
    {
        // onCreate later looks up R.id.recycler and R.id.contentAdLayout; if recycler is not
        // found, grid setup is skipped.
        setContentView(R.layout.photo_index_main);
    }


    // Custom adapter for the RecyclerView instance
    public static final class GalleryAdapter extends RecyclerView.Adapter
    {
        /**
         * Obtained through getInstance, so thumbnail loading goes through a loader shared via
         * BitmapLoader.
         */
        private BitmapLoader imageLoader = null;
        /**
         * Thumbnails come from photo_index_files, while getPhotoPath reads photo_files. A position
         * from this list selects the entry at the same index in that other array.
         */
        int photoIndexArrayResId = R.array.Gallery116102_photo_index_files;
        private final LayoutInflater inflater;
        /**
         * Edge length in pixels for each square cell, passed in from onCreate's itemSize.
         */
        private int thumbnailSize;
        Resources resources;
        String[] photoFiles;
        // listener for clicks on entries:
        private PhotoClickListener listener = null;


        // constructor
        public GalleryAdapter(final Context context, final int itemSize, PhotoClickListener l)
        {
            inflater = LayoutInflater.from(context);
            imageLoader = BitmapLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoIndexArrayResId);
            thumbnailSize = itemSize;
            listener = l;
        }


        @Override
        public final int getItemCount()
        {
            // The item count is the length of the thumbnail list read once in the constructor.
            return photoFiles.length;
        }


        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            ThumbnailHolder thumbHolder = (ThumbnailHolder)holder;
            if ((thumbHolder != null) && (thumbHolder.thumbnail != null))
            {
                // Builds the same asset-relative form that getPhotoPath uses, but from the
                // thumbnail list.
                String filepath = "Gallery116102/gallery_710974_605259_116102/" + photoFiles[position];
                ImageCallback callback = new ImageCallback(thumbHolder.thumbnail, filepath);
                // The tag records the requested path. If the loader returns a drawable right away,
                // it is shown and the tag cleared; otherwise the view and path are handed to the
                // callback.
                thumbHolder.thumbnail.setTag(filepath);
                BitmapDrawable drawable = imageLoader.loadBitmap(filepath, callback);
                if (drawable != null)
                {
                    thumbHolder.thumbnail.setImageDrawable(drawable);
                    thumbHolder.thumbnail.setTag(null);
                }
            }
        }


        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
        {
            // inflate the layout for a single thumbnail image entry:
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView adds the view itself, while the parent
            // still supplies the layout params.
            final View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
            // use a ViewHolder instance wrapping several views:
            return new ThumbnailHolder(view, thumbnailSize, listener);
        }


        // ViewHolder subclass that wraps one or more View objects from the inflated layout
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, View.OnClickListener
        {
            ImageView thumbnail = null;
            // listener for clicks on entries:
            private PhotoClickListener listener = null;


            /**
             * The context menu listener is attached only when at least one menu action is
             * available. Otherwise a long press shows no menu.
             */
            public ThumbnailHolder(final View view, final int entrySize, PhotoClickListener l)
            {
                super(view);
                listener = l;
                view.setOnClickListener(this);
                if ((canSetWallpaper) || (canShare))
                {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // Forces each thumbnail to a square entrySize by entrySize, e.g. 250x250 in
                    // the onCreate example.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(entrySize, entrySize));
                }
            }


            @Override
            public final void onClick(final View view)
            {
                if (listener != null)
                {
                    // The position can be NO_POSITION (-1) if the holder is being rebound; it is
                    // passed on unchanged.
                    int index = getAdapterPosition();
                    listener.openPhotoDetail(index);
                }
            }


            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View view,
                                                  final ContextMenu.ContextMenuInfo menuInfo)
            {
                // The adapter position becomes each item's id and the action its group, which
                // onContextItemSelected decodes.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper)
                {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare)
                {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }

    }


    // Wallpaper change listener that displays a message after a pending wallpaper set operation returns a result
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(final Context context, final Intent intent)
        {
            // Only a wallpaper change started by this activity's direct WallpaperManager path is
            // announced; other changes are ignored.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared so a later, unrelated wallpaper change does not repeat the toast.
                wallpaperPending = false;
            }
        }
    }

}
