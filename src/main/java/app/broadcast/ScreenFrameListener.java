/*
 * Turns each screen frame from an ImageReader into a bitmap and passes it to the screen-sharing
 * service, all under the service's lock. Frames are skipped when sharing is off or when the
 * activity's live source is active in the foreground, and the acquired image is closed afterwards.
 */
package app.broadcast;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;

import com.mobile.eris.broadcast.BroadcastScreenSharingService;

import java.nio.ByteBuffer;

import app.util.AppGlobals.ErrorReporter;

public final class ScreenFrameListener implements ImageReader.OnImageAvailableListener 
{
	public final BroadcastScreenSharingService service;
	public final int width;
	public final int height;
	
	public ScreenFrameListener(BroadcastScreenSharingService service, int width, int height)
	{
		this.service = service;
		this.width = width;
		this.height = height;
	}
	
	@Override
	public final void onImageAvailable(ImageReader reader)
	{
    	try 
    	{
    		BroadcastScreenSharingService service = this.service;
			synchronized (service.lock)
			{
				if (!service.sharing) return;
				service.image = reader.acquireLatestImage();
				// Frames are shared only when no live source is active, or when the activity is in
				// picture-in-picture or paused.
				if (service.activity.isLiveSourceActive() && !service.activity.inPictureInPicture && !service.activity.isPaused()) return;
				// Only process a frame when there is an image and a virtual display.
				if (service.image == null || service.virtualDisplay == null)
				{
					return;
				}

				final Image.Plane[] planes = service.image.getPlanes();
				final ByteBuffer buffer = planes[0].getBuffer();
				int pixelStride = planes[0].getPixelStride();
				int rowStride = planes[0].getRowStride();
				// Example: width 720, pixel stride 4 and row stride 3072 give padding 3072 - 2880
				// = 192 bytes, or 48 extra pixels, so the bitmap is 768 wide and
				// copyPixelsFromBuffer reads each padded row.
				int rowPadding = rowStride - pixelStride * this.width;

				// create bitmap
				service.bitmap = Bitmap.createBitmap(this.width + (int) (rowPadding / (float) pixelStride), this.height, Bitmap.Config.ARGB_8888);
				service.bitmap.copyPixelsFromBuffer(buffer);

				final boolean horizontal = true;
				service.shareBitmap(service.bitmap, horizontal, service.capturing);
				// The capturing flag applies to one shared frame only.
				service.capturing = false;
			}
    	} 
    	catch (Exception ex) 
    	{
    		ErrorReporter.instance.report(ex, true);
    	}
    	finally
    	{
    		// Runs on every path, including the early returns, so the image held in service.image
    		// is closed.
    		try
    		{
    			Image image = this.service.image;
    			if (image != null) image.close();
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
	}
}
