/*
 * Writes a map snapshot bitmap to a temporary JPEG at quality 100 and starts uploading it as a
 * message attachment through a FileUploader whose handler is ActivityActionHandler kind 3. The
 * output stream is closed in the finally block whether or not the upload starts.
 */
package com.mobile.eris.activity;

import android.graphics.Bitmap;

import app.base2.ActivityStack;
import app.chat.image.FileUploader;

import com.google.android.gms.maps.GoogleMap;

import java.io.FileOutputStream;
import java.io.IOException;

public final class MapSnapshotSaver implements GoogleMap.SnapshotReadyCallback 
{
	public final LocationConfirmClickListener parent;
	
	public MapSnapshotSaver(LocationConfirmClickListener parent)
	{
		this.parent = parent;
	}
	
	@Override
	public final void onSnapshotReady(Bitmap bitmap) 
	{
		FileOutputStream out = null;
		FileUploader uploader = new FileUploader(new ActivityActionHandler(this, 3));
 		
		try 
    	{
			// The temp file is created with the activity that is on top of the stack at that
			// moment.
			uploader.cameraFile = FileUploader.createTempFile(ActivityStack.getTopActivity(), "tempFile");
    		out = new FileOutputStream(uploader.cameraFile);
    		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
    		uploader.uploadTarget = "fileSendUploaderForMsg";
    		uploader.isMessage = true;
    		uploader.startUpload(uploader.cameraFile.getAbsolutePath() + "|");
    	}
		catch (Exception e) 
		{
    		// Failures here are only printed, not sent to CrashReporter.
    		e.printStackTrace();
    	}
    	
		finally 
    	{
    		// out stays null when creating the temp file or opening the stream fails.
    		if(out != null)
    		{
    		   try
    		   {
    		      out.close();
    		   }
    		   catch (IOException e) 
    		   {
  	   		      e.printStackTrace();
    		   }
    		}
        }
	}
}
