/*
 * Shows the bundled asset photos as a thumbnail grid, opens a detail screen when a tile is tapped,
 * and offers "set as wallpaper" and "share" from each tile's long-press context menu. PhotoAdapter
 * builds the tiles, and each PhotoViewHolder reports taps back to the activity through
 * PhotoClickListener. Setting a wallpaper first checks the external-storage write permission, then
 * copies the asset into a public pictures folder and resolves a MediaStore content Uri for it,
 * then offers an ACTION_ATTACH_DATA chooser. If nothing handles that chooser, it writes the asset
 * through WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy shows
 * a success toast only while wallpaperSetPending is set.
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

public class Gallery120673 extends AndromoActivity implements PhotoClickListener
{
	/**
	 * Evaluated once when the class loads; it gates the wallpaper menu entry, the context-menu
	 * listener and every route in setWallpaper.
	 */
	private static boolean canSetWallpaper = !Compatibility.isWallpaperUnsupported();
	/**
	 * Gates the share menu entry and the share handling in onContextItemSelected.
	 */
	private static boolean canShare = true;
	private static ThemeChecker themeChecker = new ThemeChecker();
	
	/**
	 * -1 means not yet resolved; onCreate asks GalleryIdProvider only while it still holds -1.
	 */
	int galleryId = -1;

	/* GUI elements, all of them must be acquired during onCreate(); */
	protected RecyclerView recycler;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;
	
	private int lastIndex = -1;
	/**
	 * Remembers the photo chosen while the permission request is in flight, so
	 * onRequestPermissionsResult can retry setWallpaper with it.
	 */
	private int selectedPosition;
	/**
	 * Set to 2 before requesting permission; onRequestPermissionsResult only acts on that same
	 * code.
	 */
	int permissionRequestCode;
	
	/**
	 * Set just before WallpaperManager.setStream and cleared on IOException or when the receiver
	 * fires, so wallpaper changes made by other apps produce no toast.
	 */
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{	
		@Override
		public final void onReceive(Context context, Intent intent)
		{	
			// ACTION_WALLPAPER_CHANGED also arrives for changes this activity did not start; the
			// flag filters those out and makes the toast one-shot.
			if (wallpaperSetPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;	
			}
		}
	}
	
	/**
	 * Both values are filled in by onCreate from the display width, before the adapter is built
	 * with thumbnailSize.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	
	/**
	 * 0 gives a linear list and 1 gives a grid with columnCount columns plus spacing; any other
	 * value falls back to linear.
	 */
	private int layoutType = 1; // linear|grid
		
	private Uri savePhotoToStorage(int photoPosition, boolean wallpaperMode)
	{
		String assetPath = getPhotoPath(photoPosition);
		String photoFileName = "";
		String photoFileExtension = "";
		
		File destinationFile = null;
		Uri sourceUri = null;
		Uri destinationUri = null;
						
		if (assetPath != "")
		{
			sourceUri = Uri.parse(assetPath);
			
			if (sourceUri != null)
			{				
				photoFileName = sourceUri.getLastPathSegment();
				// lastIndexOf keeps the dot, so the extension reads ".png" and is appended
				// directly to the base name.
				photoFileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));
								
				if (wallpaperMode)
				{
					if ((photoFileName != null) && !"".equals(photoFileName))
					{
						photoFileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));
						photoFileName = "wallpaper";
					}
					else
					{
						photoFileName = "wallpaper";
						photoFileExtension = ".jpg";
					}
				}
				else
				{
					if ((photoFileName == null) || "".equals(photoFileName))
					{
						photoFileName = "image";
						photoFileExtension = ".jpg";
					}
				}
								
				File destinationFolder;
				
				// From API 8 the standard public Pictures directory is used; older builds assemble
				// the same path under the external storage root by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					destinationFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers for messenger");
				}
				else
				{
					destinationFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers for messenger");
				}
				
				// The mkdirs result is not checked; if the folder cannot be made, the
				// FileOutputStream in copyAsset throws and this method returns null.
				if (!destinationFolder.exists())
				{
					destinationFolder.mkdirs();
				}
				
				String targetFilePath = null;
				targetFilePath = destinationFolder.getAbsolutePath();
				if (targetFilePath != null) targetFilePath = uniqueFileUrl(targetFilePath, photoFileName, photoFileExtension);
				if (targetFilePath != null) destinationUri = Uri.parse(targetFilePath);
				if (destinationUri != null) destinationFile = new File(destinationUri.getPath());
				
				if (destinationFile != null)
				{
					try
					{
						// AssetManager.openFd throws for assets stored compressed in the package;
						// that IOException lands in the catch and yields null.
						AssetFileDescriptor afd = this.getResources().getAssets().openFd(assetPath);
						copyAsset(afd, destinationFile);
						// Asks the media scanner to index the new file; setWallpaper later looks
						// the file up in MediaStore by path.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
					} 
					catch (IOException e)
					{
						e.printStackTrace();
						return null;
					}						
				}
			}
		}
		
		return destinationUri;
	}
	
	/**
     * Generates file url from given folder and file name that is unique. If file exists it will be
     * appended with a number starting by one.
     * 
     * @param folder folder
     * @param name file name without extension
     * @param extension file extension
     * @return file url
     */
    private static String uniqueFileUrl(String folder, String name, String extension)
    {
        // The suffix starts at 1 because i is incremented before use. Example: "wallpaper" and
        // ".jpg" try wallpaper.jpg, then wallpaper1.jpg, wallpaper2.jpg and so on, and the first
        // absent name wins.
        String filename = name + extension;
        File file = new File(folder, filename);
        int i = 0;
        
        while(file.exists())
        {
            i++;
            filename = name + i + extension;
            file = new File(folder, filename);
        }
        
        // The result is URL-shaped rather than a bare path; callers parse it back with Uri.
        return "file://" + folder + File.separator +filename;
    }
	
	/**
     * Copies assets to file.
     * 
     * @param afd asset file descriptor
     * @param destination to copy file to
     * @throws IOException if file creation fails
     */
    private static void copyAsset(AssetFileDescriptor afd, File destination) throws IOException
    {
    	// Streams the asset in 8 KB chunks, closing both streams in finally. Any IOException is
    	// printed and rethrown so savePhotoToStorage can return null. The destination is truncated
    	// if it exists; the caller picks a unique name first.
    	BufferedInputStream in = null;
        BufferedOutputStream out = null;
        
        try
        {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destination));
            int c = 0;

            // read returns -1 at end of stream and may fill less than the buffer, so only c bytes
            // are written each pass.
            while  ( ( c = in.read(buf) ) != -1)
            {
                out.write(buf, 0, c);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if(in != null)
                {
                    in.close();
                }
                if(out != null)
                {
                    out.close();
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

	private String getPhotoPath(int photoPosition)
	{
		// photoPosition must lie within the photo_files array. An empty entry returns "", which
		// every caller treats as "no photo"; otherwise the entry is prefixed with the gallery's
		// asset folder.
		String[] photoFiles = getResources().getStringArray(R.array.Gallery120673_photo_files);
		
		if (!"".equals(photoFiles[photoPosition]))
		{
			return "Gallery120673/gallery_710974_605259_120673/" + photoFiles[photoPosition];
		}
		else
		{
			return "";
		} 
	}
	
	/**
	 * Sets selected photo as wallpaper.
	 * @param photoPosition specifies position of wallpaper in gallery
	 */
	private void setWallpaper(int photoPosition)
	{
		if (canSetWallpaper) 
		{
			// On API 9+ or when a set-as intent exists, the route is copy, MediaStore Uri, then
			// chooser; otherwise the asset goes straight to WallpaperManager below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.hasSetAsIntent())
			{			
				if (canSetWallpaper)
				{
					String assetPath = getPhotoPath(photoPosition);
					
					if (assetPath != "")
					{
						// canSetWallpaper is true inside this branch, so the copy is always saved
						// under the "wallpaper" base name.
						Uri tempUri = savePhotoToStorage(photoPosition, canSetWallpaper);
						if (tempUri == null)
						{
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						
						File imageFile = new File(tempUri.getPath());
						String filePath = imageFile.getAbsolutePath();						
						// Looks for an existing MediaStore row whose DATA column equals the copied
						// file's absolute path, so a row already indexed by the scanner is reused.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.ImageColumns.DATA + "=? ",new String[] { filePath }, null);
						Uri imageContentUri = null;
						
						if (cursor != null && cursor.moveToFirst())
						{
						    // Builds the content Uri as EXTERNAL_CONTENT_URI followed by the row
						    // id.
						    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						    imageContentUri = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else
						{
						    // The scan broadcast is asynchronous, so when no row exists yet a row
						    // pointing at the file is inserted directly.
						    if (imageFile.exists())
						    {
						        ContentValues values = new ContentValues();
						        values.put(MediaStore.Images.Media.DATA, filePath);
						        imageContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

						    }
						    else
						    { 
						    	imageContentUri = null;
						    }
						}
												
						if (cursor != null)
						{
							cursor.close();
						}

						if (imageContentUri != null)
						{
							final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						 	intent.setDataAndType(imageContentUri, "image/*");						 	
						 	intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							final Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));					
							chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							
							getActivityTitleForAnalytics();
							
							try
							{
								startActivity(chooserIntent);
							}
							catch (ActivityNotFoundException ex)
							{
								// No activity handled the chooser: WallpaperHelper's fallback runs
								// if it has one, else the asset is written directly through
								// WallpaperManager.
								if (WallpaperHelper.hasFallback())
								{
									WallpaperHelper.runFallback(this);
								}
								else
								{
									try
									{
										if (assetPath != "")
										{
											try
											{
												// Raised before setStream so the
												// ACTION_WALLPAPER_CHANGED broadcast that follows
												// finds it set.
												wallpaperSetPending = true;
												
												InputStream ins;
												ins = this.getResources().getAssets().open(assetPath);
												try
												{
													WallpaperManager.getInstance(this).setStream(ins);
												}
												finally
												{
													ins.close();
												}
												
												getActivityTitleForAnalytics();
											}
											catch (IOException e)
											{
												wallpaperSetPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (NullPointerException e) { }
								}
							}
						}
					}
				}
			}
			else
			{
				// Pre-API 9 without a set-as intent: no file copy or permission is involved; the
				// asset stream goes straight to WallpaperManager.
				String assetPath = getPhotoPath(photoPosition);
				
				if (assetPath != "")
				{
					try
					{
						wallpaperSetPending = true;
						
						InputStream ins;
						ins = this.getResources().getAssets().open(assetPath);
						try
						{
							WallpaperManager.getInstance(this).setStream(ins);
						}
						finally
						{
							ins.close();
						}
						getActivityTitleForAnalytics();
					}
					catch (IOException e)
					{
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	@Override
	protected void setContentView()
	{		
		setContentView(R.layout.photo_index_main);
	}

	/**	 
	 * Implements a grid adapter for displaying the gallery's photo thumbnails.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder>
	{
		private final LayoutInflater inflater;
	    private BitmapLoader bitmapLoader = null;
	    String[] photoFiles;
	    Resources resources;
		private int thumbnailSize;
		private PhotoClickListener clickListener;
		
		/**
		 * Thumbnails come from the index_files array, while clicks and menu actions resolve full
		 * photos through photo_files by the same position, so both arrays must stay in the same
		 * order.
		 */
		int photoArrayId = R.array.Gallery120673_photo_index_files;

		
		public PhotoAdapter(Context context, int thumbnailSize, PhotoClickListener clickListener)
		{
			inflater = LayoutInflater.from(context);
			bitmapLoader = BitmapLoader.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoArrayId);
			this.thumbnailSize = thumbnailSize;
			this.clickListener = clickListener;
		}
		
		@Override
		public final PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Each tile is inflated without attaching; the holder then forces the thumbnail to a
			// thumbnailSize square.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view, thumbnailSize, clickListener);
		}
		
		@Override
		public final void onBindViewHolder(PhotoViewHolder holder, int position)
		{			
			PhotoViewHolder entryHolder = (PhotoViewHolder) holder;
					
			if (entryHolder != null)
			{
				if (entryHolder.thumbnail != null)
				{
					// The thumbnail is loaded from the same asset folder as the full photos, with
					// index_files names.
					String photoFilePath = "Gallery120673/gallery_710974_605259_120673/" + photoFiles[position];
					ImageCallback callback = new ImageCallback(entryHolder.thumbnail, photoFilePath);
					
					// The tag holds the path this view expects before the load starts; when the
					// loader returns a drawable at once, it is shown directly and the tag is
					// cleared, so nothing is left pending.
					entryHolder.thumbnail.setTag(photoFilePath);
					BitmapDrawable bitmapDrawable = bitmapLoader.loadBitmap(photoFilePath, callback);
					
			        if (bitmapDrawable != null)
			        {
			        	entryHolder.thumbnail.setImageDrawable(bitmapDrawable);
			        	entryHolder.thumbnail.setTag(null);
			        }
				}
			}
		}
		
		@Override
	    public final int getItemCount()
	    {
	        // The item count comes from the thumbnail array, so positions beyond photo_files would
	        // fail in getPhotoPath.
	        return photoFiles.length;
	    }
		
		/**
		 * Thumbnail tile that opens the photo on click and offers wallpaper and share actions in its context menu.
		 */
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;	

			private PhotoClickListener clickListener;
			
			public PhotoViewHolder(View itemView, int thumbnailSize, PhotoClickListener listener)
			{
				super(itemView);
				clickListener = listener;
				itemView.setOnClickListener(this);
				
				// No context menu is registered when neither wallpaper nor share is allowed.
				if (canSetWallpaper || canShare)
				{
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
			}
			
			@Override
			public final void onClick(View v)
			{
				if (clickListener != null)
				{
					// getAdapterPosition can be NO_POSITION (-1) while the list is changing; the
					// value is passed on unchanged.
					int photoPosition = getAdapterPosition();
					clickListener.openPhotoDetail(photoPosition);
				}
			}
			
			@Override
	        public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
			{
	            // The menu item id carries the photo position and the group id carries the action
	            // (1 wallpaper, 3 share); onContextItemSelected decodes both.
	            int photoPosition = getAdapterPosition();
	            
	            menu.setHeaderTitle(R.string.photo_context_menu_title);
	            if (canSetWallpaper) menu.add(1, photoPosition, 0, R.string.photo_context_menu_wallpaper);
				if (canShare) menu.add(3, photoPosition, 0, R.string.photo_context_menu_share);
	        }
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	public final void openPhotoDetail(int position)
	{
		try
		{
			// The detail activity is resolved by name at run time; if the class is absent, the tap
			// silently does nothing.
			Class<?> detailClass = Class.forName("com.Albelio.Backgroundsformessenger.Gallery120673_Content");
			Intent intent = new Intent(this, detailClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// CLEAR_TOP reuses an existing detail activity in the task, and "index_position" tells
			// it which photo to open.
			intent.putExtra("index_position", position);
			ActivityNavigator.start(this, intent);
		} 
		catch (ClassNotFoundException e)
		{
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver stays live across pause and
        // stop, so toasts appear even while the user is in the chooser.
        registerReceiver(wallpaperChangeReceiver, intentFilter);
		
		if (galleryId == -1)
		{
			galleryId = GalleryIdProvider.getGalleryId(this);
		}
        
        setToolbarTitle(R.string.Gallery120673_activity_title);
        
        recycler = findViewById(R.id.recycler);
        
        if (recycler != null)
        {
        	// Example: 1080x1920 gives min(360,640)=360; 1080/360 is exactly 3, so there are 3
        	// columns and tiles stay 360. 1000x1800 gives 333; 1000/333.0 is about 3.003, more
        	// than 3, so there are 4 columns and tiles shrink to 1000/4=250. This is a ceiling
        	// division that makes tiles fill the width exactly.
        	Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			columnCount = (double)display.getWidth() / thumbnailSize > display.getWidth() / thumbnailSize ? display.getWidth() / thumbnailSize + 1 : display.getWidth() / thumbnailSize;
			thumbnailSize = display.getWidth() / columnCount;
			recycler.setHasFixedSize(true);

			switch (layoutType)
			{
				case 0:
				{
					layoutManager = new LinearLayoutManager(this);
					break;
				}
				case 1:
				{
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				}
				default:
				{
					layoutManager = new LinearLayoutManager(this);
					break;
				}
			}
			
			recycler.setLayoutManager(layoutManager);
			adapter = new PhotoAdapter(this, thumbnailSize, this);
			
			if (layoutType == 1)
			{
				// Spacing is added only to the grid layout.
				recycler.addItemDecoration(new SpacingItemDecoration(this, 4.0f));
			}
         
    		recycler.setAdapter(adapter);
        }
		
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		// The ad goes into contentAdLayout once the content is set up; onDelayedAdLoad repeats the
		// same call.
		AdLoader.loadAd(this, contentAdLayout);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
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
	public void onDestroy()
	{
		super.onDestroy();
		
		unregisterReceiver(wallpaperChangeReceiver);
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
    	// Code 2 matches the value set before the request; on a grant, the wallpaper is set for
    	// the remembered position, and a denial does nothing further.
    	switch(requestCode)
        {
            case 2:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {                
                    setWallpaper(selectedPosition);
                }
                
            	break;
            }
                
            default:
            {
            	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}
	
	@Override
	protected boolean isParentReachable()
	{
		// The parent screen counts as reachable only when the theme checker reports the "material"
		// theme as reachable.
		if (!themeChecker.isReachable(this, "material")) return false;
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);	
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item)
	{
		// A tile with no adapter position yields item id NO_POSITION, which is passed to the
		// superclass instead of being used as a photo index.
		switch (item.getItemId())
		{
			case (RecyclerView.NO_POSITION):
			{
				return super.onContextItemSelected(item);
			}
			default:
			{		
				switch (item.getGroupId())
				{
					case (1): // Set as wallpaper
					{
						if (canSetWallpaper)
						{
							permissionRequestCode = 2;
		    				// Stored before any request, because the permission callback has no
		    				// access to the menu item.
		    				selectedPosition = item.getItemId();
		    				
		                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		                    {
		                    	// When the system says an explanation is due, a dialog is shown
		                    	// first; OK requests the permission and Cancel drops the action.
		                    	boolean dialogRequest = ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

		                    	if (dialogRequest)
		                    	{
			                    	String message = getString(R.string.file_save_permission_request);
			                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
			                        {
			                            @Override
			                            public void onClick(DialogInterface dialog, int which)
			                            {
			                                switch (which)
			                                {
			                                    case DialogInterface.BUTTON_POSITIVE:
			                                        //Yes button clicked
			                                        ActivityCompat.requestPermissions(Gallery120673.this,
			                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
			                                                permissionRequestCode);                                    	
			                                        break;
			
			                                    case DialogInterface.BUTTON_NEGATIVE:
			                                        //No button clicked
			                                        break;
			                                }
			                            }
			                        };                    
			
			                        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
			                        // The event is consumed here; the wallpaper is set later only
			                        // through onRequestPermissionsResult.
			                        return true;
		                    	}
		                    	else
		                    	{
		                    		ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
		                    		return true;
		                    	}
		                    }
		                    
							// The permission is already granted, so the wallpaper is set
							// immediately for the item's position.
							setWallpaper(item.getItemId());
						}
						
						return true;
					}
					// The holder adds no entries in group 2; any such item is consumed without
					// action.
					case (2):
					{
						return true;
					}
					case (3): // Share
					{
						Intent shareIntent = null;
						
						if (canShare)
						{
							// getShareIntent returns null for an empty asset path, and the event
							// is still consumed.
							shareIntent = getShareIntent(item);
						} 
						
						if (shareIntent != null)
						{
							startActivity(shareIntent);
							return true;
						}
						
						return true;
					}
					default:
					{
						return super.onContextItemSelected(item);
					}
				}
			}
		}
	}
	
	private Intent getShareIntent(MenuItem item)
	{	
		// Shares without copying: the stream Uri points at the app's asset provider authority
		// followed by the asset path, and a chooser wraps the send intent.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        Intent chooserIntent = null;
        
	    int photoPosition = item.getItemId();
	    String photoPath = getPhotoPath(photoPosition);
	    
        if (photoPath != "")
        {
			Uri photoUri = Uri.parse("content://com.Albelio.Backgroundsformessenger.provider.FileAssetProvider/" + photoPath); 
        	shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        	chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        
        return chooserIntent;
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery120673_activity_title);
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		// The parent screen class names come from a resource array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed()
	{	
		super.onBackPressed();
	}
}
