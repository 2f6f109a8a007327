/*
 * Shows the wallpapers saved in storage under WALL_PAPER_ITEMS_PREFIX_ac, held as one
 * comma-separated string, and lets the user add, download, reset or clear them. refreshWallpapers
 * rebuilds every row from that string, and both the gallery add and remove-all call it after
 * changing storage. A gallery pick returns in onActivityResult with request code 3, is re-saved as
 * a JPEG temp file and appended through WallpaperHelper. Downloads go through WallpaperHelper with
 * a WallpaperPickerListener, and taps on rows go to WallpaperClickListener.
 */
package com.mobile.eris.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import app.base2.ActivityStack;
import app.chat.image.FileUploader;
import app.storage.ImageLoader;
import app.ui.WallpaperHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.ViewHelper;

import com.mobile.android.eris.R;

import java.io.FileOutputStream;

public class WallpaperActivity extends BaseActivity {
	
	/**
	 * Reads the picker result in onActivityResult and is created in onCreate.
	 */
	public FileUploader imagePicker;
	/**
	 * Taken from CallbackTask's shared payload in onCreate. A payload of another class throws, and
	 * the rest of onCreate is skipped and only reported.
	 */
	public MainActivity mainActivity = null;
	
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
	        setContentView(R.layout.activity_wallpaper);
	        mainActivity = (MainActivity) CallbackTask.getInstance().payload;
	
	        Toolbar toolbar = (Toolbar) findViewById(R.id.wallpaperPageToolbar);
	        toolbar.setTitle(AppUtils.getString(R.string.wallpaper_title));
	        setSupportActionBar(toolbar);

	        if (getSupportActionBar() != null) {
	            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	            getSupportActionBar().setDisplayShowHomeEnabled(true);
	        }
	
	        // With no saved items, a UiTaskRunnable of kind 15 is posted to run one second later.
	        if(AppUtils.isEmpty(((ImageLoader) MainActivity.services.storage).getValue("WALL_PAPER_ITEMS_PREFIX_ac"))) new Handler().postDelayed(new UiTaskRunnable(this, 15), 1000L);
			
			imagePicker = new FileUploader();
			
			// Fills the list right away from storage.
			refreshWallpapers();
		} catch (Throwable ex) {
        	CrashReporter.instance.reportSafely(ex, true);
        }
	}
    
    @Override
	public final void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        try {
        	 super.onActivityResult(requestCode, resultCode, intent);
        	 // Only request code 3, the picker result, is handled here.
        	 if(requestCode == 3) {
        		 String string = imagePicker.collectUris(this, intent);
        		// The picker string must contain "|", and only the text before the first one is
        		// used. For example, "a.jpg|b.jpg" gives "a.jpg"; a result without "|" is ignored.
        		if (string != null && string.indexOf("|") != -1) {
        			string = string.substring(0, string.indexOf("|"));
        			Bitmap bitmap = null;
        			String filePath = null;
        	    	// WallpaperHelper decodes a scaled bitmap. A null bitmap leaves filePath null,
        	    	// so nothing is added.
        	    	bitmap = WallpaperHelper.INSTANCE.decodeScaledBitmap(string, null, 0, true);
        			if(bitmap != null) {
        				FileUploader instance = FileUploader.instance;
        				String tempName = "tempFile";
        				MainActivity instanceOf = (MainActivity) CallbackTask.getInstance().payload;
        				// The temp file is created against the MainActivity in CallbackTask's
        				// payload and stored on FileUploader.instance.cameraFile, not on
        				// imagePicker.
        				instance.cameraFile = FileUploader.createTempFile(instanceOf, tempName);
        				
        				// Re-encodes the bitmap as JPEG at quality 100. Try-with-resources closes
        				// the stream before the path is read.
        				try (FileOutputStream outStream = new FileOutputStream(instance.cameraFile)) {
        					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
        				}
        				filePath = instance.cameraFile.getAbsolutePath();
        			}
        			
        			if(filePath != null) {
        				// Adds the new path through WallpaperHelper, then rebuilds the list so the
        				// new entry appears.
        				WallpaperHelper.INSTANCE.addWallpaperItem(filePath);
    					refreshWallpapers();
    				}
        		 }
        	 }
        } catch (Throwable ex) {
        	CrashReporter.instance.reportSafely(ex, true);
        }
    }
    
    @Override
    final public boolean onCreateOptionsMenu(Menu menu) {
    	// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wallpapers_top_menu, menu);
	        
        ViewHelper.setMenuItemIcon(menu, R.id.action_download_wallpapers, R.drawable.icon_download_black, 6, R.color.monsoon);
        ViewHelper.setMenuItemIcon(menu, R.id.action_get_from_gallery, R.drawable.icon_gallery, 8, -1);
        ViewHelper.setMenuItemIcon(menu, R.id.action_set_default, R.drawable.icon_default, 8, R.color.monsoon);
        ViewHelper.setMenuItemIcon(menu, R.id.action_remove_all, R.drawable.icon_remove, 8, R.color.monsoon);
        return true;
    }
    
    @Override
    final public boolean onOptionsItemSelected(MenuItem menuItem) {
    	try {
	        // Handle item selection
	    	if (menuItem.getItemId() == android.R.id.home) finish();
	        else if (menuItem.getItemId() == R.id.action_download_wallpapers) {
	        	// helper.wallpaperActivity and helper.helper must be set before sendRequest, because the
	        	// request is handed the helper and its result goes to that listener.
	        	showProgressBar();
	        	WallpaperHelper helper = WallpaperHelper.INSTANCE;
	        	WallpaperPickerListener listener = new WallpaperPickerListener(this);
	        	try {
	        		helper.wallpaperActivity = this;
	        		helper.helper = listener;
	        		((ImageLoader) MainActivity.services.loader).sendRequest(helper, 83, true, "ac");
	        	} catch (Throwable ex) {
	            	CrashReporter.instance.reportSafely(ex, true);
	            }
	        }
	        else if (menuItem.getItemId() == R.id.action_get_from_gallery) {
	        	try {
	        		// The permission request goes through whichever activity is on top of
	        		// ActivityStack, with a WallpaperPickerListener for this activity receiving
	        		// the result.
	        		ActivityStack.getTopActivity().requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, new WallpaperPickerListener(this));
	        	} catch (Throwable ex) {
	            	CrashReporter.instance.reportSafely(ex, true);
	            }
	        }
	        else if (menuItem.getItemId() == R.id.action_set_default) {
	        	((ImageLoader) MainActivity.services.storage).putValue("DEFAULT_WALL_PAPER_PREFIX_ac", "df_chat_background.png");
	        	// Stores the bundled default file name as the default wallpaper and closes the
	        	// activity without touching the saved list.
	        	finish();
	        }
			else if (menuItem.getItemId() == R.id.action_remove_all) {
				((ImageLoader) MainActivity.services.storage).removeValue("WALL_PAPER_ITEMS_PREFIX_ac");
				// After removal, refreshWallpapers finds no value, clears the rows and stops.
				refreshWallpapers();
			}
	        // Every item still reaches super, and its result is returned. Only an exception
	        // returns true directly.
	        return super.onOptionsItemSelected(menuItem);
    	} catch (Throwable ex) {
        	CrashReporter.instance.reportSafely(ex, true);
        }
    	return true;
    }
    
    public final void refreshWallpapers(){
    	String string = ((ImageLoader) MainActivity.services.storage).getValue("WALL_PAPER_ITEMS_PREFIX_ac");
    	LinearLayout list = (LinearLayout) findViewById(R.id.wallpaper_list);
    	// Views are removed before the empty check, so an empty or missing value leaves an empty
    	// list.
    	list.removeAllViews();
    	
    	if(AppUtils.isEmpty(string)) return;
    	String[] wallpapers = string.split(",");
    	
		int margin = AppUtils.dpToPx(this, 20), imageheight = AppUtils.dpToPx(this, 30);
		int width = AppUtils.getScreenSize(this).x, height = AppUtils.getScreenSize(this).y;
		// Height takes the larger screen side. A 1080x1920 screen gives width 1080 - 324 = 756 and
		// height 1920 - 960 = 960 px; a 1920x1080 screen gives width 1344 and height 960.
		height = (height < width? width : height);
		width = width - ((width * 30) / 100);
		height = height - ((height * 50) / 100);
		
		// One row is built per split entry, in stored order. Duplicates give duplicate rows, and
		// an empty entry, as in "a,,b", gives a row without an image.
		for (final String wallpaper : wallpapers) {
			RelativeLayout relativeLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width, height);
			layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// The 30 dp bottom margin spaces the rows apart.
			layout.setMargins(0, 0, 0, imageheight);
			relativeLayout.setLayoutParams(layout);
			relativeLayout.setBackgroundColor(getResources().getColor(R.color.black));
			
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, height);
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(imageParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			try {
				// stored items carry a three-character source prefix before the file path
				if (wallpaper.startsWith("df_") || wallpaper.startsWith("ls_") || wallpaper.startsWith("rs_")) {
					// substring(3) drops the prefix, so "ls_/x/y.jpg" becomes "/x/y.jpg". Entries
					// with any other prefix get no image but still get a row and a remove button.
					imageView.setImageBitmap(BitmapFactory.decodeFile(wallpaper.substring(3)));
				}
			} catch (Exception ex) {
				// Failures are reported per entry, so the remaining rows are still built.
				CrashReporter.instance.reportSafely(ex, true);
			}
			relativeLayout.addView(imageView);
			
			ImageView imageRemove = new ImageView(this);
			imageRemove.setImageResource(R.drawable.icon_remove_green_circle);
			RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this, 50), AppUtils.dpToPx(this, 50));
			deleteParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			deleteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			deleteParams.setMargins(margin, margin, margin, margin);
			imageRemove.setLayoutParams(deleteParams);
			// The remove button sits at the bottom left, 50 dp square with 20 dp margins. It
			// passes the raw entry, prefix included, to WallpaperClickListener kind 0, while the
			// image uses kind 1.
			imageRemove.setOnClickListener(new WallpaperClickListener(this, wallpaper, 0));
			relativeLayout.addView(imageRemove);
				
			imageView.setOnClickListener(new WallpaperClickListener(this, wallpaper, 1));
			
			list.addView(relativeLayout);
		}
    }
}
