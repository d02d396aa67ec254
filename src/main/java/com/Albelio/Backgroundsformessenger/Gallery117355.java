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

/**
 * Activity displaying the gallery's photo index grid
 */
public class Gallery117355 extends AndromoActivity implements PhotoClickListener
{
	int pendingRequestCode;
	private int selectedPosition;
	int contentIndex = -1;
	private int lastPosition = -1;
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver(); //Receives the system broadcast sent when the wallpaper is changed.
	private static AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();
	
	//Parameters for customizing grids.
	private int thumbnailSize = 0; //Size of thumbnails in the grid.  Will be set based on available screen space and number of columns.
	private int columnCount = 0; //Number of columns in the grid.
	private int layoutStyle = 1; //RecyclerView layout style: 0 is a list, 1 is a grid.
	
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter photoAdapter;
	private static boolean canShare=true;	//True if photos can be shared.
	/**
	 * This is evaluated once, when the class loads, and is shared by all instances and view
	 * holders.
	 */
	private static boolean canSetWallpaper=!Compatibility.isWallpaperUnsupported(); //True if the build is capable of setting a wallpaper.

	/**
	 * Gets path to a photo in assets.
	 * @param contextMenuItemIndex Index of the item in the resource array.
	 * @return Path to image as a string.
	 */
	private String getPhotoPath (int contextMenuItemIndex)
	{
		// The position indexes this array, but the adapter counts and numbers items from
		// photo_index_files. The two arrays must stay in the same order and length, or the menu
		// acts on the wrong photo or indexes past the end.
		String[] photoFiles = getResources().getStringArray(R.array.Gallery117355_photo_files);
		if(!"".equals(photoFiles[contextMenuItemIndex]))
		{
			// This asset path prefix must match the one built in onBindViewHolder, so that a
			// thumbnail and its full image come from the same folder.
			return ("Gallery117355" + "/" + "gallery_710974_605259_117355" + "/" + photoFiles[contextMenuItemIndex]);
		}
		else
		{
			return "";
		}	
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}
	
	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}
	
	/**
	 * When the wallpaper changes, the system broadcast is handled here.
	 * If the change was initiated by this class, shows a confirmation toast.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			//Only show a toast if the wallpaper change was initiated by the user.
			if(wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				// This is cleared so each request shows one toast, and later wallpaper changes
				// made elsewhere show none.
				wallpaperPending=false;
			}
		}
	}

	
	
	/**
	 * Handles the creation of the activity -- calls to the super class's creation,
	 * gets its contentIndex, and sets the adapter for the index grid.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// The receiver is registered here and unregistered in onDestroy. The two calls must stay
		// paired, because unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		registerReceiver(wallpaperReceiver, filter);
		
		//If this is a new item, get the id provided for the current contentIndex.
		if(contentIndex == -1)
		{
			// A value of -1 means no gallery id has been assigned yet.
			contentIndex = GalleryIdProvider.getGalleryId(this);
		}
		
		//Set up ActionBar
		setToolbarTitle(R.string.Gallery117355_activity_title);
		recyclerView = findViewById(R.id.recycler);
		
		if (recyclerView != null)
		{
			//A grid item is at most a third of the shorter screen side.
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// The cell size is a third of the shorter screen side. For example, 1080x1920 gives
			// 360, and so does 1920x1080 in landscape.
			int cellSize = Math.min(display.getWidth(), display.getHeight()) / 3;
			columnCount = display.getWidth()/cellSize;  //This just judges how many columns are needed with this pixel width; items may be smaller
			// This rounds up so that no thumbnail is wider than the cell size. For example,
			// 1920/360 = 5.33, so the integer division gives 5 and this raises it to 6.
			if (columnCount < (double) display.getWidth() / cellSize)//In some cases, there should be a partial column ( ex: 2.5 )
			{
				columnCount++; //Round that partial column up ( ex: ceil( 2.5 ) = 3 )
			}				
			// Each thumbnail is the width split evenly across the columns. For example, 1920/6
			// gives 320, and 1080/3 gives 360.
			thumbnailSize=display.getWidth()/(columnCount);
			recyclerView.setHasFixedSize(true); //Since this is a fixed-size grid, set its RecyclerView as fixed-size for better performance.
			
			//set up a layout manager so the items are laid out in multiple columns.
			switch(layoutStyle)
			{
				case 0:
					layoutManager = new LinearLayoutManager(this); //A list layout manager lines the items up in one column.
					break;
				case 1:
					layoutManager = new GridLayoutManager(this,columnCount); //A grid layout manager with columnCount columns.
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
			recyclerView.setLayoutManager(layoutManager);
			photoAdapter = new PhotoAdapter(this,thumbnailSize,this); //Clicks are passed back to the openPhotoDetail method.
			if (layoutStyle==1) //The item decoration sets the inner padding of the grid.
			{
				recyclerView.addItemDecoration(new SpacingItemDecoration(this,4.0F)); 
			}
			recyclerView.setAdapter(photoAdapter);
		}
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout)); //Show the first ad banner.
	}
	
	/**
	 * Handles an item click by opening the photo content activity at that position
	 */
	@Override
	public final void openPhotoDetail(int position) 
	{
		try
		{
			Class<?> cls = Class.forName("com.Albelio.Backgroundsformessenger.Gallery117355_Content");
			Intent intent = new Intent(this, cls);
			// If the content activity is already in the task, the activities above it are cleared
			// rather than a new one being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			intent.putExtra("index_position", position);
			ActivityNavigator.start(this, intent);
		}
		catch (java.lang.ClassNotFoundException ex) 
		{
			//Class name was wrong.
		}
	}
	
	/**
	 * Adapter supplying the thumbnails of the index grid.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter
	{
		String[] photoFiles;
		Resources resources;
		private int thumbSize;
		private final LayoutInflater inflater;
		private BitmapLoader imageLoader = null;
		int photoArrayRes = R.array.Gallery117355_photo_index_files;
		private PhotoClickListener clickListener;
		
		
		public PhotoAdapter(Context context, int thumbSize, PhotoClickListener clickListener)
		{
			inflater = LayoutInflater.from(context);
			imageLoader = BitmapLoader.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoArrayRes);
			this.thumbSize = thumbSize;
			this.clickListener = clickListener;
		}
		
		@Override
		public final int getItemCount() 
		{
			return photoFiles.length;
		}
		
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
		{
			PhotoViewHolder photoHolder = (PhotoViewHolder) viewHolder;
			if(photoHolder != null && photoHolder.thumbnail != null)
			{
				String imagePath = "Gallery117355" + "/" + "gallery_710974_605259_117355" + "/" + photoFiles[position];
				ImageCallback callback = new ImageCallback(photoHolder.thumbnail, imagePath);
				// The path tag is set before loadBitmap, so it is in place whether the bitmap
				// comes back at once or later through the callback.
				photoHolder.thumbnail.setTag(imagePath); //Set View tag to current path for drawing
				BitmapDrawable drawable = imageLoader.loadBitmap(imagePath, callback);
				if(drawable != null)
				{
					//Bitmap was available right away
					photoHolder.thumbnail.setImageDrawable(drawable);
					// Clearing the tag marks the view as fully drawn, with no load pending.
					photoHolder.thumbnail.setTag(null); //Nothing left to load for this view.
				}
			}
		}
		
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// attachToRoot is false because RecyclerView adds item views itself.
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(itemView,thumbSize,clickListener);
		}
		
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			private PhotoClickListener clickListener;
			ImageView thumbnail = null;
			
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
			{
	        	// This position becomes the menu item id, which onContextItemSelected reads back
	        	// as the photo index. Group ids 1 and 3 must match the cases handled there.
	        	final int index = getAdapterPosition(); //The item's id is its adapter position.
	        	menu.setHeaderTitle(R.string.photo_context_menu_title);
				if(canSetWallpaper)
		        {
		        	menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
		        }
		        if(canShare)
		        {
		        	menu.add(3, index, 0, R.string.photo_context_menu_share);
		        }
			}
			
			public PhotoViewHolder(View itemView, int thumbSize, PhotoClickListener listener)
			{
				super(itemView);
				clickListener = listener;
				itemView.setOnClickListener(this);
				// The context menu listener is attached only when at least one menu entry can be
				// offered.
				if(canSetWallpaper || canShare)
				{
					itemView.setOnCreateContextMenuListener(this);
				}
				
				
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail!=null)
				{
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize)); //Make sure the size of the image matches the computed size.
				}
			}
			
			
			@Override
			public final void onClick(View view)
			{
				if(this.clickListener != null) 
				{
					final int position = this.getAdapterPosition();
					clickListener.openPhotoDetail(position);
				}
			}			
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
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
	
	
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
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

	/**
	 *  Handles the photo context menu: group 1 sets a wallpaper, group 3 shares the photo.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The id is the adapter position set in onCreateContextMenu. getAdapterPosition reports -1
		// when the holder has no current position, and such items go to the superclass.
		final int selectedPhotoIndex = item.getItemId();
		if(selectedPhotoIndex != RecyclerView.NO_POSITION)
		{
			final int groupId = item.getGroupId();
			boolean propagate = false;
			Intent launchIntent = null;
			switch(groupId) {
			case 1:
				if(canSetWallpaper)
				{
		        	pendingRequestCode = 2;
					selectedPosition=selectedPhotoIndex; //Kept for onRequestPermissionsResult
					int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if(permissionCheck != PackageManager.PERMISSION_GRANTED)
					{
						//Show an explanation if needed
						if (ActivityCompat.shouldShowRequestPermissionRationale (this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) 
						{
					        // Show the explanation asynchronously; the permission is
					        // requested once the user accepts the dialog.
					    	String dialogMessage = getString(R.string.file_save_permission_request);
					    	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
					    	{
								@Override
								public final void onClick(DialogInterface dialog, int which)
								{
									switch(which)
									{
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Gallery117355.this,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
											pendingRequestCode);
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											break;
									}
								}
					    	};
							
					    	//Make the dialog and display it
							new android.support.v7.app.AlertDialog.Builder(this).setMessage(dialogMessage)
					    		.setPositiveButton(android.R.string.ok, listener)
					    		.setNegativeButton(android.R.string.cancel, listener).create().show();
				    		
					        // The permission is requested only if the user accepts the dialog. The
					        // wallpaper is then applied from onRequestPermissionsResult.
					        return true;	//Wait for the dialog to be responded to.
						} 
						else 
						{
					        // No explanation needed, we can request the permission.
							ActivityCompat.requestPermissions(this,new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },pendingRequestCode);
							return true;
						}
					}
					// This is reached only when the permission was already granted.
					applyWallpaper(selectedPosition);
		        }
		        break;
			case 2:
				break;
			case 3:
				if(canShare)
				{
					Intent shareIntent = null;
					if(canShare)
					{
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String galleryImagePath = getPhotoPath(selectedPhotoIndex);
						if(galleryImagePath != "")
						{
							// The part after the authority is the same asset path that
							// getPhotoPath returns.
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse
							  ("content://com.Albelio.Backgroundsformessenger.provider.FileAssetProvider/" + galleryImagePath));
							shareIntent = Intent.createChooser(shareIntent,getString(R.string.share_using));
						}
						else
						{
							shareIntent = null;
						}
					}
					if(shareIntent != null)
					{
						launchIntent = shareIntent;
					}
				}
				break;
			default:
				// Unknown groups fall through to the superclass. Group 2 is consumed without any
				// action.
				propagate = true;
				break;
			}
			if(launchIntent != null)
			{
				startActivity(launchIntent);
			}
			if(!propagate)
			{
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Code 2 is the value stored in pendingRequestCode before requesting the permission. Any
		// other code belongs to the superclass.
		if(requestCode != 2)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		// If the request is cancelled, the result array is empty.
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			// The MenuItem is gone by now, so the position saved before the request is used.
			applyWallpaper(selectedPosition);
		}
	}

		/**
		 * Applies a wallpaper based on the selected item, either directly through
		 * WallpaperManager or by offering a saved copy to a "set as" chooser.
		 * 
		 * @param wallpaperItem Index of the item in the photo array.
		 */

		private void applyWallpaper(int wallpaperItem)
		{
			if(canSetWallpaper)
			{
				// Before Gingerbread, unless the helper prefers a chooser, the asset stream is set
				// directly. Otherwise the image is copied to storage and offered through
				// ACTION_ATTACH_DATA.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.hasSetAsIntent())
		        {
					String galleryImagePath = getPhotoPath(wallpaperItem);
					if(galleryImagePath != "")
					{
						try
						{
							// This is set before setStream so that the wallpaper-changed broadcast
							// finds it true and shows the success toast. The catch clears it
							// again, so a failed attempt shows no success toast later.
							wallpaperPending = true;
							InputStream strm = getResources().getAssets().open(galleryImagePath);
							try
							{
								WallpaperManager.getInstance(this).setStream(strm);
							}
							finally
							{
								strm.close();
							}
							getActivityTitleForAnalytics();
						} 
						catch (IOException ioe)
						{
							wallpaperPending = false;
							Toast.makeText(this, R.string.failed_to_set_wallpaper,Toast.LENGTH_LONG).show();
						}
					}
		        }
				else if(canSetWallpaper)
				{
					Intent target = null;
					String galleryImagePath = getPhotoPath(wallpaperItem);
					if(galleryImagePath != "")
					{
						//Copy the image to storage and find or add it in the OS's media database, then offer it to a "set as" chooser.
						Uri wallpaperUri = prepareWallpaperUri(wallpaperItem,canSetWallpaper);
						if (wallpaperUri == null)
						{
							Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						File fileToScan = new File(wallpaperUri.getPath());
						
						Uri contentUri = null;
						String filePath = fileToScan.getAbsolutePath();
						// This looks up an existing media record by file path, so that repeated
						// copies of the same path reuse one record.
						Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]{BaseColumns._ID}, MediaStore.Images.Media.DATA + "=? ",
								new String[]{filePath}, null);
						if(cursor != null && cursor.moveToFirst())
						{
							int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
							Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							contentUri =  Uri.withAppendedPath(baseUri, ""+id);
						} 
						else if(fileToScan.exists())
						{
							// Add a new record without the bitmap, but with the value for the data path																					 
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);
							contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						} 
						else
						{
							contentUri = null;
						}
						
						if (cursor != null)
						{
							cursor.close();
						}

						if(contentUri != null)
						{
							target = new Intent(Intent.ACTION_ATTACH_DATA);
							target.setDataAndType(contentUri, "image/*");
							target.putExtra("mimeType", "image/*");
							// These flags let the app chosen to handle the content Uri read it.
							target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);							
						}
					}
					if(target != null)
					{
						target = Intent.createChooser(target,getString(R.string.set_as_chooser_title));
						// The chooser starts in a new task.
						target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try
							{
								getActivityTitleForAnalytics();
								startActivity(target);
							}
							catch(ActivityNotFoundException es) //No activity handles ACTION_ATTACH_DATA.
							{
								// The fallback order is the helper's own setter first, then
								// WallpaperManager with the asset stream.
								if(WallpaperHelper.hasFallback())
								{
									WallpaperHelper.runFallback(this);
								}
								else
								{
									//Else, use the simpler wallpaper changer.
									try 
									{
										String galleryImagePathT = getPhotoPath(wallpaperItem);
										if(galleryImagePathT != "")
										{
											wallpaperPending = true;
											InputStream strm = getResources().getAssets().open(galleryImagePathT);
											try
											{
												WallpaperManager.getInstance(this).setStream(strm);
											}
											finally
											{
												strm.close();
											}
											getActivityTitleForAnalytics();
										}
									}
									catch(IOException ioe)
									{
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
									catch (java.lang.NullPointerException nul) 
									{
									}
								}
							}
					}
				}
			}
		}
		
		/**
		 * Copies the selected asset image into the public pictures folder and asks the
		 * media scanner to index the copy.
		 * @return file:// Uri of the copy, or null if the item has no image or the copy fails.
		 */
	
	private Uri prepareWallpaperUri(int fileNumber, boolean forWallpaper)
	{
		String wallpaperImagePath = getPhotoPath(fileNumber);
		Uri wallpaperUri = null;
		File wallpaperFile = null;
		if(wallpaperImagePath != "")
		{
			Uri imageUri = Uri.parse(wallpaperImagePath);
			if(imageUri != null)
			{
				String imageName = imageUri.getLastPathSegment();
				// The extension keeps its dot, so "sunset.png" gives ".png".
				String fileExtension = imageName.substring(imageName.lastIndexOf("."));
				if(forWallpaper)
				{
					if(imageName != null && !"".equals(imageName))
					{
						fileExtension = imageName.substring(imageName.lastIndexOf("."));
						// In this mode the copy is named "wallpaper" with the original extension.
						// For example, "sunset.png" becomes "wallpaper.png", which uniqueFileUri
						// may number.
						imageName = "wallpaper";
					}
					else
					{
						imageName = "wallpaper";
						fileExtension = ".jpg";
					}
				}
				else if(imageName == null || "".equals(imageName))
				{
					imageName = "image";
					fileExtension = ".jpg";
				}
				
				File downloadDir=null;
				// getExternalStoragePublicDirectory exists from API level 8. Older releases build
				// the same Pictures path by hand.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO)
				{
					downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wallpapers for messenger");
				}
				else 
				{
					downloadDir = new File((Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wallpapers for messenger"));
				}
				if(!downloadDir.exists())
				{
					downloadDir.mkdirs();
				}
				String directoryName = downloadDir.getAbsolutePath();
				if(directoryName != null)
				{
					directoryName = uniqueFileUri(directoryName, imageName, fileExtension);
				}
				if(directoryName != null)
				{
					wallpaperUri = Uri.parse(directoryName);
					if(wallpaperUri != null)
					{
						wallpaperFile = new File(wallpaperUri.getPath());
					}
				}
				else
				{
					wallpaperUri = null;
					wallpaperFile = null;
				}
				if(wallpaperFile != null)
				{
					try 
					{
						// If the copy throws, the scan broadcast below is skipped and null is
						// returned.
						copyAssetToFile(getResources().getAssets().openFd(wallpaperImagePath), wallpaperFile);
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri));
					} 
					catch(IOException ioe)
					{
						ioe.printStackTrace();
						return null;
					}
				}
			}
		}
		return wallpaperUri;
	}
	
	/**
	 * Builds a file:// path in baseDirectory that doesn't exist yet, numbering the file name if needed.
	 */
	private static String uniqueFileUri(String baseDirectory, String fileName, String extension)
	{
		String fileNameT = fileName + extension;
		File wallpaperFile = new File(baseDirectory,fileNameT);
		int extraIndex = 0;
		// This numbers the file until the name is free. For example, if wallpaper.jpg and
		// wallpaper1.jpg exist, the result is wallpaper2.jpg.
		while(wallpaperFile.exists())
		{
			extraIndex++;
			fileNameT = fileName + extraIndex + extension;
			wallpaperFile = new File(baseDirectory, fileNameT);
		}
		return "file://" + baseDirectory + File.separator + fileNameT;
	}
	
	private static void copyAssetToFile(AssetFileDescriptor asset, File outputFile) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			// The copy uses an 8 KB buffer, so memory use stays fixed whatever the image size.
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(asset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outputFile));
			int read;
			// read returns -1 at the end of the stream. Only the bytes actually read are written,
			// since the last chunk is usually shorter than the buffer.
			while((read = in.read(buffer)) != -1)
			{
				out.write(buffer,0,read);
			}
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			// The exception is rethrown after logging so the caller knows the copy failed.
			throw ioe;
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if(out != null)
				{
					out.close();
				}
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
				throw ioe;
			}
		}
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery117355_activity_title);
	}
}
