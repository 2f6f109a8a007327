/*
 * On click, clears the crop view's offsets and submits a UiRunnable of kind 13 to that view's
 * executor. The runnable is given an ActivityActionHandler of kind 14 built around this listener,
 * so uri, file and view stay reachable through the handler.
 */
package com.mobile.eris.activity;

import android.net.Uri;
import android.view.View;

import app.candy2.UiRunnable;
import app.util.CrashReporter;

import com.mobile.eris.img.crop.CropImageView;

import java.io.File;

public final class CropClickListener implements View.OnClickListener {
  public final TelbeLorEditActivity activity;
  public final CropImageView cropView;
  public final Uri uri;
  public final File file;
  public final View view;

  public CropClickListener(TelbeLorEditActivity paramActivity, CropImageView paramCropImageView, Uri paramUri, File paramFile, View paramView) {
    this.activity = paramActivity;
    this.cropView = paramCropImageView;
    this.uri = paramUri;
    this.file = paramFile;
    this.view = paramView;
  }

	@Override
	public final void onClick(View view) {
      try {
		final CropImageView cropImageView = this.cropView;
		final ActivityActionHandler actionHandler = new ActivityActionHandler(this, 14);
		// Both offsets are zeroed before the task is queued, so the task reads an unshifted
		// position.
		cropImageView.offsetY = 0;
		cropImageView.offsetX = 0;
		final UiRunnable runnable = new UiRunnable(cropImageView, actionHandler, 13);
		cropImageView.executor.submit(runnable);
		return;
      } catch (Exception ex) {
          CrashReporter.instance.reportSafely(ex, true);
      }
	}
}
