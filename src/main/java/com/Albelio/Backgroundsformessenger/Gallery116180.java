/*
 * Shows the app's bundled photos as a grid of thumbnails and lets the user open a photo in a
 * detail screen, set it as wallpaper, or share it. onCreate sizes square thumbnails from the
 * display and attaches a PhotoAdapter, whose view holders send taps to openPhotoDetail and build a
 * long-press menu that onContextItemSelected handles. The wallpaper action may first ask for
 * storage permission and resumes in onRequestPermissionsResult through selectedPhotoIndex. It then
 * either streams the asset straight to WallpaperManager or copies it into public Pictures and
 * offers a "set as" chooser. wallpaperSetPending is shared with a receiver, registered in onCreate
 * and unregistered in onDestroy, that shows a success toast.
 */
package com.Albelio.Backgroundsformessenger;

import android.Manifest.permission;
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

public class Gallery116180 extends AndromoActivity implements PhotoClickListener {
    /**
     * Gates both the share entry in the context menu and its handling in onContextItemSelected.
     */
    private static boolean canShareImage = true;
    /**
     * Evaluated once when the class loads; when false, no wallpaper menu entry is added and
     * setWallpaper returns at once.
     */
    private static boolean canSetWallpaper = !Compatibility.isWallpaperUnsupported();

    PhotoAdapter adapter;
    /**
     * -1 means not yet resolved; onCreate then fills it from GalleryIdProvider.
     */
    int galleryId = -1;
    private int galleryIndex = -1;
    /**
     * 1 selects a grid with spacing; 0 or any other value falls through to a single-column list in
     * onCreate.
     */
    private int layoutMode = 1;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by the change
     * receiver, so the success toast only follows a write started here.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    /**
     * Keeps the chosen position across the asynchronous permission request so
     * onRequestPermissionsResult can finish the wallpaper action.
     */
    private int selectedPhotoIndex;
    private int thumbnailSize = 0;
    private int columnCount = 0;

    protected RecyclerView recycler;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Set to 2 before requesting storage permission; onRequestPermissionsResult only resumes work
     * for that code.
     */
    int permissionRequestCode;

    /**
     * Copies the photo at position from the assets into a "Wallpapers for messenger" folder under
     * the public Pictures directory and asks the media scanner to index it. It returns the copy's
     * file URI, or null when the copy fails. For wallpapers the base name becomes "wallpaper" and
     * the asset's extension is kept, so "beach.png" is saved as "wallpaper.png", or as
     * "wallpaper1.png" if that name is taken.
     */
    private Uri exportPhotoToPictures(int position, boolean isWallpaper) {
        String assetPath = getPhotoPath(position);
        Uri fileUri = null;
        File imageFile = null;

        if (assetPath != "") {
            fileUri = Uri.parse(assetPath);
            if (fileUri != null) {
                String filename = fileUri.getLastPathSegment();
                // The extension keeps its leading dot, cut from the last dot in the name, so
                // "a.b.jpg" gives ".jpg".
                String extension = filename.substring(filename.lastIndexOf("."));
                if (isWallpaper) {
                    String defaultFilename = "wallpaper";
                    String defaultExtension = ".jpg";
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = defaultFilename;
                    } else {
                        filename = defaultFilename;
                        extension = defaultExtension;
                    }
                } else {
                    String defaultFilename = "image";
                    String defaultExtension = ".jpg";
                    if (filename == null || "".equals(filename)) {
                        filename = defaultFilename;
                        extension = defaultExtension;
                    }
                }

                File targetFolder;
                // API 8 and later have a call for the public Pictures directory; older builds form
                // the same path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Wallpapers for messenger" );
                }
                else {
                    targetFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                            File.separator + "Wallpapers for messenger");
                }
                if (!targetFolder.exists()) {
                    // If the folder cannot be created, opening the output file below throws an
                    // IOException and the method returns null.
                    targetFolder.mkdirs();
                }

                String imageUriString = targetFolder.getAbsolutePath();
                if (imageUriString != null) imageUriString = uniqueFileUri(imageUriString, filename, extension);
                Uri imageUri = null;
                if (imageUriString != null) {
                    imageUri = Uri.parse(imageUriString);
                    if (imageUri != null) imageFile = new File(imageUri.getPath());
                }

                if (imageFile != null) {
                    try {
                        // openFd throws an IOException for assets stored compressed in the
                        // package; that case ends in the catch below with a null result.
                        AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(assetFileDescriptor, imageFile);

                        // The scan lets MediaStore index the copy, which setWallpaper looks up
                        // next; the broadcast does not wait for the scan to finish.
                        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
                        sendBroadcast(mediaScannerIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                // From here the result is the copy's URI, not the asset path. It stays null if no
                // target file could be formed or the copy failed.
                fileUri = imageUri;
            }
        }

        return fileUri;
    }

    private static String uniqueFileUri(String directory, String filename, String ext) {
        String filenameWithExt = filename + ext;

		File file = new File(directory, filename + ext);
        int count = 0;
        while (file.exists()){
            filenameWithExt = filename + ++count + ext;
            file = new File(directory, filenameWithExt);
        }

		return "file://" + directory + File.separator + filenameWithExt;
	}

	/**
	 * Streams the asset into the file in 8 KB chunks, logging any I/O error and rethrowing it so
	 * the caller can report failure. Both streams are closed in the finally block; closing the
	 * buffered output writes out its last bytes.
	 */
	private static void copyAssetToFile(AssetFileDescriptor fileDescriptor, File file) throws IOException	{
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			byte[] buffer = new byte[8192];

			inputStream = new BufferedInputStream(fileDescriptor.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(file));

			int count;
			// read returns -1 at end of stream and may fill only part of the buffer, so exactly
			// count bytes are written each time.
			while((count = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, count);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if(inputStream != null) inputStream.close();
				if(outputStream != null) outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Builds the asset path for a position from R.array.Gallery116180_photo_files, returning ""
	 * for an empty entry, which callers treat as no photo. Positions come from the adapter, which
	 * lists R.array.Gallery116180_photo_index_files, so both arrays are expected to line up by
	 * index; a position past the end throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoPath(int position)
	{
		String[] photoFiles = getResources().getStringArray(R.array.Gallery116180_photo_files);
		return (!"".equals(photoFiles[position]) ? "Gallery116180/gallery_710974_605259_116180/" + photoFiles[position] : "");
	}

    /**
     * Before API 9, and only when WallpaperHelper has no set-as intent, the asset is streamed
     * straight into WallpaperManager. Otherwise the photo is exported, given a MediaStore content
     * URI and offered to other apps through an ACTION_ATTACH_DATA chooser. If no app can take the
     * chooser, WallpaperHelper's fallback runs if it has one, else the direct stream is used.
     */
    private void setWallpaper(int position) {
        if (!canSetWallpaper) return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.hasSetAsIntent())
        {
            String photoPath = getPhotoPath(position);
            if (photoPath != "")
            {
                try {
                    // Set before the write so the change broadcast that setStream triggers finds
                    // the flag true.
                    wallpaperSetPending = true;
                    InputStream assetInputStream = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(assetInputStream);
                    } finally {
                        assetInputStream.close();
                    }

                    getActivityTitleForAnalytics();

                } catch (IOException e) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (canSetWallpaper)
        {
            String photoPath = getPhotoPath(position);
            if (photoPath != "")
            {
                // canSetWallpaper is true on this branch, so the copy is named as a wallpaper.
                Uri uri = exportPhotoToPictures(position, canSetWallpaper);
                if (uri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File imageFile = new File(uri.getPath());
                String filePath = imageFile.getAbsolutePath();

                Uri imageContentUri = null;

                ContentResolver cr = getContentResolver();
                // Looks up the copy's MediaStore row by its file path in the DATA column; the
                // scanner may not have indexed it yet.
                Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.Media._ID },
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[] { filePath }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.MediaColumns._ID));
                    Uri baseUri = Uri.parse("content://media/external/images/media");
                    imageContentUri = Uri.withAppendedPath(baseUri, "" + id);
                } else if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    imageContentUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }

                if (cursor != null) {
                    cursor.close();
                }

                if (imageContentUri != null) {
                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(imageContentUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    // The grant flags let whichever app is picked read the content URI.
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent intent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    // Starts the chooser in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        if (WallpaperHelper.hasFallback())
                            WallpaperHelper.runFallback(this);
                        else {
                            try {
                                if (photoPath != "")
                                {
                                    try {
                                        wallpaperSetPending = true;
                                        InputStream assetInputStream = getResources().getAssets().open(photoPath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(assetInputStream);
                                        } finally {
                                            assetInputStream.close();
                                        }

                                        getActivityTitleForAnalytics();

                                    } catch (IOException e) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(Gallery116180.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the detail activity by name at run time and passes the tapped position as
     * "index_position"; CLEAR_TOP reuses an existing instance in the stack. If the class cannot be
     * found, the tap does nothing.
     */
    @Override
    public final void openPhotoDetail(int position) {
        Intent intent;
        try {
            Class detailClass = Class.forName("com.Albelio.Backgroundsformessenger.Gallery116180_Content");
            intent = new Intent(this, detailClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);

            ActivityNavigator.start(this, intent);
        } catch (ClassNotFoundException e) {

        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * One static checker shared by all instances, asked whether the parent screen is reachable
     * under the "material" theme.
     */
    private static ThemeChecker parentChecker = new ThemeChecker();
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this,"material");
    }

    @Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery116180_activity_title);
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
     * The item id carries the adapter position and the group id the action, both set in
     * PhotoViewHolder.onCreateContextMenu: 1 sets wallpaper and 3 shares. Group 2 is accepted and
     * does nothing; other groups, and a position of RecyclerView.NO_POSITION, go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION)
            return super.onContextItemSelected(item);

        switch (item.getGroupId()) {
            case 1:
                if (!canSetWallpaper) break;

                permissionRequestCode = 2;
                selectedPhotoIndex = position;

                // Exporting writes to public storage, so WRITE_EXTERNAL_STORAGE is needed first;
                // when it is missing, work resumes in onRequestPermissionsResult using
                // selectedPhotoIndex.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    // When Android advises a rationale, a dialog explains it first; OK asks for
                    // the permission and Cancel drops the action.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {
                        String message = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener positiveButtonClickListener = new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case  DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery116180.this,
                                                new String[]{permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:

                                        break;
                                }

                            }
                        };

                        (new android.support.v7.app.AlertDialog.Builder(this))
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, positiveButtonClickListener)
                                .setNegativeButton(android.R.string.cancel, positiveButtonClickListener)
                                .create().show();

                        break;
                    }

                    ActivityCompat.requestPermissions(this,
                            new String[]{permission.WRITE_EXTERNAL_STORAGE},
                            permissionRequestCode);

                    break;
                }

                // Permission already held, so the wallpaper is set right away.
                setWallpaper(position);

                break;
            case 2:
                break;
            case 3:
                if (!canShareImage) break;

                Intent intent = null;
                if (canShareImage) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");

                    String photoPath = getPhotoPath(position);
                    if (photoPath != "")
                    {
                        // The photo is shared through the app's FileAssetProvider URI with the
                        // asset path appended, so no copy is written; the type is declared as JPEG
                        // whatever the file's extension.
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.Albelio.Backgroundsformessenger.provider.FileAssetProvider/" + photoPath));
                        intent = Intent.createChooser(intent, getString(R.string.share_using));
                    }
                    else
                        intent = null;
                }

                if (intent != null) {
                    startActivity(intent);
                }

                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Returning true marks the menu item as handled.
        return true;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper can be set here, so no change broadcast is missed;
        // onDestroy unregisters it.
        registerReceiver(wallpaperChangeReceiver, wallpaperChangedFilter);

        if (galleryId == -1) {
            galleryId = GalleryIdProvider.getGalleryId(this);
        }

        // UI Items
        setToolbarTitle(R.string.Gallery116180_activity_title);

        // Configure recycler view
        this.recycler = findViewById(R.id.recycler);
        if (this.recycler != null)
        {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // The thumbnail starts at a third of the shorter side. On 1080x1920 that is min(360,
            // 640) = 360, and 1080/360 = 3 columns exactly. On 1920x1080 it is 360, 1920/360 = 5
            // by integer division, raised to 6 below since 5 < 5.33, and the final size is 1920/6
            // = 320.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            this.columnCount = display.getWidth() / thumbnailSize;
            // Rounds the column count up so the cells fill the width, then resizes the thumbnails
            // so that many columns fit it exactly.
            if (this.columnCount < (double) display.getWidth() / thumbnailSize)
                this.columnCount ++;

            thumbnailSize = display.getWidth() / this.columnCount;

            this.recycler.setHasFixedSize(true);

            // The default label falls into case 0, so any mode other than 1 gives a linear list.
            switch (layoutMode) {
                default:
                case 0:
                    this.layoutManager = new LinearLayoutManager(this); break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, columnCount); break;
            }

            this.recycler.setLayoutManager(this.layoutManager);

            // Create the adapter that fills the list with the photo thumbnails.
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            if (layoutMode == 1) {
                // Spacing is only added between cells in grid mode.
                SpacingItemDecoration itemDecoration = new SpacingItemDecoration(this, 4.0F);
                this.recycler.addItemDecoration(itemDecoration);
            }

            this.recycler.setAdapter(adapter);
        }

        // Ad loading
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // Loads an ad into the content ad area; onDelayedAdLoad repeats this for the same layout.
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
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
        switch (requestCode)
        {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(selectedPhotoIndex);
                }

                break;
            }

            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        }
    }

    @Override
    protected void onResume() {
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
    protected void setContentView() {
        // The layout is expected to hold R.id.recycler; if it does not, onCreate skips the grid
        // setup.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Toasts only while a direct write started here is pending, so wallpaper changes made
     * elsewhere show nothing; the chooser route never sets the flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Creates one cell per entry of R.array.Gallery116180_photo_index_files and loads each
     * thumbnail through the BitmapLoader instance for the context; every cell is a square of the
     * given width.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private BitmapLoader imageCache = null;

        Resources resources;
        String[] photoFiles;
        int photoFilesArrayId = R.array.Gallery116180_photo_index_files;

        private final LayoutInflater inflater;

        private int thumbnailWidth;
        private PhotoClickListener clickListener;

        /**
         * Passes taps to the click listener and builds the long-press menu for its own position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener{
            ImageView thumbnail = null;

            private PhotoClickListener clickListener;

            public PhotoViewHolder(View itemView, int thumbnailWidth, PhotoClickListener listener) {
                super(itemView);

                clickListener = listener;

                itemView.setOnClickListener(this);
                // The long-press menu is only offered when at least one of its actions is
                // available.
                if (canSetWallpaper || canShareImage)
                    itemView.setOnCreateContextMenuListener(this);

                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square thumbnail, width by width, so the grid rows stay even.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailWidth, thumbnailWidth));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null)
                {
                    // The position is passed on unchecked, even when it is
                    // RecyclerView.NO_POSITION.
                    int position = getAdapterPosition();
                    clickListener.openPhotoDetail(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position is stored as each item's id, so onContextItemSelected knows
                // which photo was pressed.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper)
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                if (canShareImage)
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }

        public PhotoAdapter(Context context, int thumbnailWidth, PhotoClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            imageCache = BitmapLoader.getInstance(context);
            resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbnailWidth = thumbnailWidth;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

            if (viewHolder != null) {
                if (viewHolder.thumbnail != null) {
                    // The path is set as the view's tag while a load may be pending and cleared
                    // when loadBitmap returns a drawable at once; ImageCallback gets the same view
                    // and path.
                    String photoPath = "Gallery116180/gallery_710974_605259_116180/" + photoFiles[position];
                    ImageCallback imageCallback = new ImageCallback(viewHolder.thumbnail, photoPath);
                    viewHolder.thumbnail.setTag(photoPath);
                    BitmapDrawable drawable = imageCache.loadBitmap(photoPath, imageCallback);
                    if (drawable != null) {
                        viewHolder.thumbnail.setImageDrawable(drawable);
                        viewHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached, since
            // RecyclerView attaches each item itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);

            return new PhotoViewHolder(itemView, this.thumbnailWidth, this.clickListener);
        }
    }
}
