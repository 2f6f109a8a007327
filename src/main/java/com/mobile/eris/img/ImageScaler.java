/*
 * Decodes, downsamples and orients images. scaleAndRotateImage reads only the bounds first,
 * subsamples images larger than 800 pixels on a side, applies the EXIF orientation, and writes the
 * result to a new temp file in a format taken from the original extension. The remaining methods
 * rotate or mirror camera bytes or bitmaps already in memory.
 */
package com.mobile.eris.img;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageScaler {

	static ImageScaler instance = new ImageScaler();
	/**
	 * Largest side allowed before subsampling.
	 */
	final int MAX_IMAGE_DIMENSION = 800;

	public static ImageScaler getInstance() {
		return instance;
	}

	/**
	 * An explicit rotation takes precedence. Otherwise the EXIF rotation is read from the bytes,
	 * and only 90, 180 or 270 is applied. Front-camera images are mirrored horizontally after
	 * rotation.
	 */
	public Bitmap toRotatedBitmap(byte[] data, Integer rotation, boolean isFrontCamera) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (rotation != null) {
			bitmap = rotateImage(bitmap, rotation.intValue(), isFrontCamera);
		} else {
			switch (app.imaging.ExifHelper.getRotation(data)) {
				case 90:
					bitmap = rotateImage(bitmap, 90.0f, isFrontCamera);
					break;
				case 180:
					bitmap = rotateImage(bitmap, 180.0f, isFrontCamera);
					break;
				case 270:
					bitmap = rotateImage(bitmap, 270.0f, isFrontCamera);
					break;
			}
		}
		return bitmap;
	}

	public Bitmap rotateImage(Bitmap bitmap, float rotation, boolean isFrontCamera) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		if (isFrontCamera) {
			matrix.postScale(-1.0f, 1.0f);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Maps EXIF orientation codes 2 to 8 to the matching flip or rotation. A code of 0 gives a
	 * 90-degree rotation, and code 1 or any other value gives the identity matrix.
	 */
	public static Matrix getRotateMatrix(int orientation) {
		Matrix matrix;
		matrix = new Matrix();
		switch (orientation) {
			case 2:
				matrix.setScale(-1, 1);
				break;
			case 3:
				matrix.setRotate(180);
				break;
			case 4:
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
				break;
			case 5:
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
				break;
			case 6:
				matrix.setRotate(90);
				break;
			case 7:
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
				break;
			case 8:
				matrix.setRotate(-90);
				break;
			case 0:
				matrix.setRotate(90);
				break;
		}
		return matrix;
	}
	
	/**
	 * Returns 0 when the file cannot be read or has no orientation tag.
	 */
	public static int getExifOrientation(String path) {
		int orientation = 0;
		ExifInterface temp = null;
		try{
			temp=new ExifInterface(path);
		}
		catch(IOException i){
			
		}
		if (temp != null) {
			orientation = temp.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
		}
		return orientation;

	}
	/**
	 * Returns null when the path has no extension or the extension is unknown.
	 */
	public String getMimeType(String filePath) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
		if (extension != null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return type;
	}
	 /**
	  * The output format follows the original file's MIME type: png, jpeg or webp, with JPEG for
	  * anything else. Quality is always 100. A null bitmap writes nothing and opens no file.
	  */
	 public void compress(Bitmap bitmapResized,String origFilaPath,String tempFileName) throws Exception {   
			 FileOutputStream out=null;
		  try {
		   if(bitmapResized != null ) { 
		   String mimeType=null;
		   if(origFilaPath!=null){
			   mimeType=getMimeType(origFilaPath);
		   }
		   if(mimeType==null){
			   mimeType="jpeg";
		   }
		   out = new FileOutputStream(tempFileName); 
		   if(mimeType.contains("png")){
			   bitmapResized.compress(Bitmap.CompressFormat.PNG, 100, out);
		   }
		   else if(mimeType.contains("jpeg")){
			   bitmapResized.compress(Bitmap.CompressFormat.JPEG, 100, out);
		   }
		   else if(mimeType.contains("webp")){
			   bitmapResized.compress(Bitmap.CompressFormat.WEBP, 100, out);
		   }  
		   else{
			   bitmapResized.compress(Bitmap.CompressFormat.JPEG, 100, out);
		   }  
		  }
		  } 
		  finally{
		   if(out!=null){
			   out.close(); 
		   }
		  }
	 }
	/**
	 * With the numbers in the comments below, scale is 2.5 and inSampleSize truncates it to 2, so
	 * a 2000x1600 image decodes at about 1000x800. Because of the truncation the result can stay
	 * above 800 pixels. Images already within 800 pixels on each side are decoded at full size.
	 */
	public File scaleAndRotateImage(File originalFile) throws Exception {
		    BitmapFactory.Options bounds = new BitmapFactory.Options();         
		    bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(originalFile.getAbsolutePath(), bounds);
            int width = bounds.outWidth;
            int height = bounds.outHeight;
            Bitmap bitmapResized=null;
            if(width > MAX_IMAGE_DIMENSION || height > MAX_IMAGE_DIMENSION) {
            	float widthRatio = width / (float)MAX_IMAGE_DIMENSION; // 2000 / 800 = 2.5
                float heightRatio = height / (float)MAX_IMAGE_DIMENSION; // 1600 / 800 = 2
                float scale = Math.max(widthRatio, heightRatio);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = (int)scale;
                opts.inJustDecodeBounds = false;
                bitmapResized = BitmapFactory.decodeFile(originalFile.getAbsolutePath(), opts);
            }
            else{
            	bitmapResized=BitmapFactory.decodeFile(originalFile.getAbsolutePath());
            }
		    int orientation=getExifOrientation(originalFile.getAbsolutePath());
			if (orientation > 0) {
				Matrix matrix = getRotateMatrix(orientation);
				bitmapResized = Bitmap.createBitmap(bitmapResized, 0, 0, bitmapResized.getWidth(), bitmapResized.getHeight(),matrix, true);
			}
			// Writing to the shared picker's temp file also replaces that instance's tmpFile.
			File tempFile=ImagePicker.getInstance().createTempFile();
			compress(bitmapResized,originalFile.getAbsolutePath(),tempFile.getAbsolutePath());
			return tempFile;
		}


	/**
	 * Applies the same EXIF orientation step as scaleAndRotateImage, without scaling or writing a
	 * file.
	 */
	public Bitmap rotateBitmap(Bitmap bitmapResized,String file) {
		int orientation=getExifOrientation(file);
		if (orientation > 0) {
			Matrix matrix = getRotateMatrix(orientation);
			bitmapResized = Bitmap.createBitmap(bitmapResized, 0, 0, bitmapResized.getWidth(), bitmapResized.getHeight(), matrix, true);
		}
		return bitmapResized;
	}
}
