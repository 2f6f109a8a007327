/*
 * Captures the device screen and hands each frame to the broadcaster service as a bitmap.
 * triggerScreenSharing only asks the user for capture permission through startActivityForResult;
 * doScreenSharing then takes that result code and intent and builds a MediaProjection, a private
 * looper thread, an ImageReader and a virtual display the size of the real screen. Each frame the
 * reader delivers is cropped into a bitmap and published through transferPhotoToPublisher.
 * stopScreenSharing tears these pieces down and clears the shared photo info. The projection sits
 * in a static field, so it is shared by every instance.
 */
package com.mobile.eris.broadcast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.cons.ActivityRequests;
import com.mobile.eris.misc.ExceptionHandler;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

import net.ossrs.yasea.PhotoShareInfo;

public class BroadcastScreenSharing {
	
	private static final String SCREENCAP_NAME = "screencap";
	private static final int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY |
		DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;
	/**
	 * Static, so one projection is shared across instances; stopScreenSharing stops it and sets it
	 * back to null.
	 */
	private static MediaProjection sMediaProjection;
	
	private MediaProjectionManager mProjectionManager;
    private Display mDisplay;
    private VirtualDisplay mVirtualDisplay;
    private Handler mHandler;
    
    ImageReader mImageReader;
    LiveVideoBroadcastActivity currentActivity;
    
    public BroadcastScreenSharing(LiveVideoBroadcastActivity currentActivity) {
		super();
		this.currentActivity = currentActivity;
	}
    
    /**
     * Returns true as soon as the permission prompt is launched, not when capture starts; returns
     * false below Lollipop or when launching throws, in which case the error is reported softly.
     */
    public boolean triggerScreenSharing() {
    	try{
 	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
 	    		mProjectionManager = (MediaProjectionManager) currentActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
 	        	// The request code lets the activity recognise this result when it comes back.
 	        	currentActivity.startActivityForResult(mProjectionManager.createScreenCaptureIntent(),
	                    ActivityRequests.REQUEST_MEDIA_PROJECTION);
 	        	return true;
	        }
	        else {
				currentActivity.showToast("Your android version does not support screen sharing. Please upgrade your android os version " +
			    		"to at least 5.0");
				return false;
	        }
        }
        catch (Exception e) {
        	ExceptionHandler.getInstance().handleSoft(e);
		}
    	return false;
    }
    
	/**
	 * Expects the result code and intent returned by the permission prompt; everything is skipped
	 * below Lollipop, and any failure is reported through the exception handler.
	 */
	public void doScreenSharing(final int resultCode, final Intent data) {
        try{
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        	currentActivity.getBroadcastViewHandler().executeBroadcasterMenuOperation("screenSharing", null);
	        	// The caller blocks on this latch until the new thread has created mHandler,
	        	// because createVirtualDisplay and setOnImageAvailableListener below pass mHandler
	        	// and would otherwise read it before it is set.
	        	final CountDownLatch handlerReady = new CountDownLatch(1);
	        	new Thread() {
		            @Override
		            public void run() {
		                // The thread runs its own looper so frame callbacks are handled off the
		                // calling thread; it keeps looping until stopScreenSharing calls
		                // quitSafely.
		                Looper.prepare();
		                mHandler = new Handler();
		                handlerReady.countDown();
		                Looper.loop();
		            }
		        }.start();
	        	handlerReady.await();
	        	
	    		mProjectionManager = (MediaProjectionManager) currentActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
	        	sMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
	        	
	            final WindowManager mWindowManager = (WindowManager) currentActivity.getSystemService(Context.WINDOW_SERVICE);
	            
	            // This local shadows the mDisplay field, which is left unset.
	            Display mDisplay = mWindowManager.getDefaultDisplay();
	            final DisplayMetrics metrics = new DisplayMetrics();
	            mDisplay.getMetrics(metrics);
	            final Point size = new Point();
	            // getRealSize gives the full display size in pixels, so the capture covers the
	            // whole screen.
	            mDisplay.getRealSize(size);

	            final int width = size.x;
	            final int height = size.y;
	            final int density = metrics.densityDpi;
	            // RGBA_8888 uses four bytes per pixel, which matches the ARGB_8888 bitmap the
	            // bytes are copied into; room for two images lets acquireLatestImage skip stale
	            // frames.
	            mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
	            mVirtualDisplay = sMediaProjection.createVirtualDisplay(SCREENCAP_NAME, width, height, density, VIRTUAL_DISPLAY_FLAGS, mImageReader.getSurface(), null, mHandler);
	            
				// Only the first delivered frame is published with the first-object flag set.
				firstImage = true;
				mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
			            @Override
			            public void onImageAvailable(ImageReader reader) {
			                try {
			                	// acquireLatestImage drops older queued frames and returns null
			                	// when no frame is ready.
			                	image = reader.acquireLatestImage();
			                    if (image != null && mVirtualDisplay != null) {
			                        Image.Plane[] planes = image.getPlanes();
			                        ByteBuffer buffer = planes[0].getBuffer();
			                        int pixelStride = planes[0].getPixelStride();
			                        int rowStride = planes[0].getRowStride();
			                        // Rows can be padded: with rowStride 4352, pixelStride 4 and
			                        // width 1080, rowPadding is 4352 - 4320 = 32 bytes, so the
			                        // bitmap is made 1080 + 8 = 1088 pixels wide so that each
			                        // buffer row lands on one bitmap row, and is then cropped back
			                        // to 1080.
			                        int rowPadding = rowStride - pixelStride * width;

			                        bitmap = Bitmap.createBitmap(width + (int) ((float) rowPadding / pixelStride), height, Bitmap.Config.ARGB_8888);
			                        bitmap.copyPixelsFromBuffer(buffer);
			                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight());
			                        // Each frame replaces the service's previous PhotoShareInfo.
			                        transferPhotoToPublisher(bitmap, true, firstImage);
			                        firstImage = false;
			                     }
			                }
			                catch (Exception e) {
			                	ExceptionHandler.getInstance().handle(e);
			        		}
			                finally{
			                	// Closing in finally returns the buffer to the reader even after a
			                	// failure; with only two slots, unclosed images would stop new
			                	// frames from being acquired.
			                	if(image != null) {
			                		image.close();
			                	}
			                }
			            }
			        }, mHandler);
	        }
		}
		catch (Exception e) {
			ExceptionHandler.getInstance().handle(e);
		}
	}
	
	/**
	 * Written by the frame listener on the capture thread.
	 */
	Image image;
	Bitmap bitmap;
	boolean firstImage;
	
	public void stopPhotoToPublisher() {
		currentActivity.getBroadcastServiceHandler().getBroadcasterService().setPhotoShareInfo(null);
	}
	
	/**
	 * Wraps the bitmap and its two flags in a new PhotoShareInfo and sets it on the service;
	 * failures are reported softly.
	 */
	public void transferPhotoToPublisher(Bitmap bitmap, boolean screenSharing, boolean isFirstObject) {
		try{
			PhotoShareInfo photoShareInfo = new PhotoShareInfo();
			photoShareInfo.setBitmap(bitmap);
			photoShareInfo.setScreenShare(screenSharing);
			photoShareInfo.setFirstObject(isFirstObject);
			currentActivity.getBroadcastServiceHandler().getBroadcasterService().setPhotoShareInfo(photoShareInfo);
		}
		catch (Exception e) {
			ExceptionHandler.getInstance().handleSoft(e);
		}
	}
	
	/**
	 * Stops the projection, releases the display, then detaches the listener before closing the
	 * reader so that no callback touches a closed reader. After that it quits the looper safely so
	 * queued messages finish, and finally clears the photo info. Each null check and reset makes a
	 * repeated call harmless.
	 */
	public void stopScreenSharing() {
		try
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    	if (sMediaProjection != null) {
			        sMediaProjection.stop();
			        sMediaProjection = null;
			    }
			    if (mVirtualDisplay != null) {
			        mVirtualDisplay.release();
			        mVirtualDisplay = null;
			    }
			    if (mImageReader != null) {
			    	mImageReader.setOnImageAvailableListener(null, null);
			    	mImageReader.close();
			    	mImageReader = null;
			    }
			    if (mHandler != null) {
			    	mHandler.getLooper().quitSafely();
			    	mHandler = null;
			    }
			    
			    stopPhotoToPublisher();
		    }
		}
		catch(Exception ex) {
			ExceptionHandler.getInstance().handleSoft(ex);
		}
	}
}
