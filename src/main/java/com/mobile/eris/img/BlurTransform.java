package com.mobile.eris.img;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurs an image (adult photos) for Glide: the image is shrunk to a sixteenth and drawn back at
 * its size, smoothed. The cache key is the image's url.
 */
public class BlurTransform extends BitmapTransformation {

	static final int SCALE = 16;

	String url;

	public BlurTransform(Context context, String url) {
		this.url = url;
	}

	@Override
	protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
		Bitmap small = Bitmap.createScaledBitmap(toTransform, Math.max(1, toTransform.getWidth() / SCALE),
				Math.max(1, toTransform.getHeight() / SCALE), true);
		return Bitmap.createScaledBitmap(small, toTransform.getWidth(), toTransform.getHeight(), true);
	}

	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		messageDigest.update(("blur" + url).getBytes(Charset.forName("UTF-8")));
	}
}
