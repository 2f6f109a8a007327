/*
 * Handles taps on the story editor's controls, choosing a case by the action code given at
 * construction; every case works on the owning TelbeLorEditActivity's state. Case 0 pauses
 * playback and passes the media task with captured drawing and overlay bitmaps to a
 * MediaTaskRunner. Cases 1 and 4 request permissions with MediaEditListener callbacks. Cases 2, 5
 * and 6 build a tool panel once, cache it on the activity and show it. Case 3 adds a text overlay,
 * case 7 opens a crop and rotate dialog, and any other code shows the exit dialog.
 */
package com.mobile.eris.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.drawing.DrawingCanvas;
import com.mobile.eris.img.crop.CropImageView;

import app.drawing.EditOverlay;
import app.call.CacheFileManager;
import chat.giphy.GiphyPanel;
import app.mediaedit.MediaTaskRunner;
import app.mediaedit.ProcessTask;
import app.ui.ChatInputPanel;
import app.ui.EmoticonPanel;
import app.telbelor.edit.ActionRunner;
import app.telbelor.edit.StoryItem;
import app.util.AppUtils;
import app.util.CrashReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public final class TelbeLorEditClickListener implements View.OnClickListener {
	/**
	 * Codes 0 to 7 select a case; any other value falls through to the exit dialog.
	 */
	public final int action;

	public final TelbeLorEditActivity activity;

	public TelbeLorEditClickListener(TelbeLorEditActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		TelbeLorEditActivity act = activity;
		switch (action) {
			case 0:
				int i = TelbeLorEditActivity.DEFAULT_FLAGS;
				try {
					ActionRunner runner = act.editorController;
					// Pause the playing media before exporting
					if (((StoryItem) runner.items.get(0)).listened && runner.playback.state == 1) {
						// Pauses only when the first item is flagged listened and the playback
						// state is 1; an empty items list throws, and the catch reports it.
						runner.pause();
					}
					ProcessTask mediaItem = act.mediaItem;
					RelativeLayout rootLayout = act.rootLayout;
					DrawingCanvas canvas = act.getDrawingController().canvas;
					// With no drawing canvas, the runner gets a null background.
					Bitmap drawingBitmap = canvas != null ? canvas.getMainbitmap() : null;
					ActionRunner controller = act.editorController;
					ImageLoader.getInstance();
					View contentView = controller.contentView;
					int measuredWidth = contentView.getMeasuredWidth();
					int measuredHeight = controller.contentView.getMeasuredHeight();
					// The overlay is a bitmap of the content view at its current measured size.
					Bitmap overlayBitmap = ImageLoader.captureView(measuredWidth, contentView, measuredHeight);
					MediaTaskRunner taskRunner = new MediaTaskRunner();
					taskRunner.scale = 0.0f;
					taskRunner.activity = act;
					taskRunner.task = mediaItem;
					taskRunner.container = rootLayout;
					taskRunner.background = drawingBitmap;
					taskRunner.overlay = overlayBitmap;
					// Each export gets its own new single-thread executor; the result is delivered
					// to MediaEditListener with code 1.
					taskRunner.executor = Executors.newSingleThreadExecutor();
					taskRunner.startProcessing(new MediaEditListener(act, 1));
				} catch (Exception e) {
					CrashReporter.instance.report(e, true);
				}
				break;
			case 1:
				i = TelbeLorEditActivity.DEFAULT_FLAGS;
				try {
					// Both location permissions are requested in one call, with callback code 5.
					act.requestPermission(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, new MediaEditListener(act, 5));
				} catch (Exception e) {
					CrashReporter.instance.report(e, true);
				}
				break;
			case 2:
				i = TelbeLorEditActivity.DEFAULT_FLAGS;
				try {
					// The GIF panel is built on the first tap and cached; its host's root view is
					// inflated before setup, which receives the host.
					if (act.mediaLoader == null) {
						act.mediaLoader = new GiphyPanel();
						ChatInputPanel _host = new ChatInputPanel();

						_host.rootView = act.getLayoutInflater().inflate(R.layout.giphy_layout, null);
						act.mediaLoader.host = _host;
						act.mediaLoader.setup(_host, new MediaEditListener(act, 2));
					}

					act.showToolView(act.mediaLoader.host.rootView, 5);
				} catch (Exception e) {
					CrashReporter.instance.report(e, true);
				}
				break;
			case 3:
				try {
					// Each tap creates a new EditOverlay on the root layout and starts adding
					// text.
					EditOverlay drawBitmap = new EditOverlay(act.rootLayout, true, new ActivityActionHandler(this, 12), 3);
					drawBitmap.addText();
				} catch (Exception e) {
					CrashReporter.instance.report(e, true);
				}
				break;
			case 4:
				try {
					i = TelbeLorEditActivity.DEFAULT_FLAGS;
					try {
						// The storage permission result goes to MediaEditListener with code 0.
						act.requestPermission(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new MediaEditListener(act, 0));
					} catch (Exception e) {
						CrashReporter.instance.report(e, true);
					}
				} catch (Exception e) {
					CrashReporter.instance.report(e, true);
				}
				break;
			case 5:
				try {
					// The drawing tools view is created lazily and reused afterwards.
					if (act.previewView == null) {
						act.previewView = act.getDrawingController().createToolsView();
					}

					i = TelbeLorEditActivity.DEFAULT_FLAGS;
					act.showToolView(act.previewView, 3);
				} catch (Exception e) {
					CrashReporter.instance.report(e, true);
				}
				break;
			case 6:
				try {
					// The emoticon panel is built only once; the EmoticonPanel in config is also
					// reused if it already exists.
					if (act.contentContainer == null) {
						if (act.config == null) {
							act.config = new EmoticonPanel();
						}

						EmoticonPanel config = act.config;
						ActivityActionHandler callback = new ActivityActionHandler(this, 13);
						ViewGroup emoticonLayout = (ViewGroup) act.getLayoutInflater().inflate(R.layout.chat_emoticon_layout, null)
								.findViewById(R.id.chat_emotion_layout);
						config.handler = callback;
						ArrayList groups = new ArrayList<>();
						groups.add("grp5");
						// Only the groups listed are populated.
						config.restrictToGroups = true;
						config.populateGroups(emoticonLayout, groups, act);

						act.contentContainer = emoticonLayout;
						// Full screen width and half the screen height. For example, a 1080x2400
						// screen gives a 1080x1200 panel with 10dp padding on each side.
						int width = Math.round(act.screenSize.x * 1.0f);
						int height = Math.round(act.screenSize.y * 0.5f);
						int padding = AppUtils.dpToPx(act, 10);
						act.contentContainer.setPadding(padding, padding, padding, padding);
						act.contentContainer.setLayoutParams(new ViewGroup.LayoutParams(width, height));
						act.contentContainer.measure(0, 0);
						act.contentContainer.setVisibility(View.VISIBLE);
					}

					i = TelbeLorEditActivity.DEFAULT_FLAGS;
					act.showToolView(act.contentContainer, 4);
				} catch (Exception e) {
					CrashReporter.instance.report(e, true);
				}
				break;
			case 7:
				i = TelbeLorEditActivity.DEFAULT_FLAGS;
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.PopupDialogNoTitleFullWidth);
					View cropView = act.getViewFromLayout(R.layout.telbelor_crop_rotate, null);
					CropImageView cropImg = cropView.findViewById(R.id.telbelor_croprotate_img);

					// The same cache file is reused for every crop and is created if it does not
					// exist yet.
					File output = CacheFileManager.getCacheFile("telbelor_temp_photo_file");
					if (!output.exists())
						output.createNewFile();

					Uri input = Uri.parse(act.mediaItem.sourceFile.getAbsolutePath());
					Uri _output = Uri.parse(output.getAbsolutePath());
					ActionRunner controller = act.editorController;
					ImageLoader.getInstance();
					View contentView = controller.contentView;
					int measuredWidth = contentView.getMeasuredWidth();
					int measuredHeight = controller.contentView.getMeasuredHeight();
					// The crop view shows a capture of the current content view rather than the
					// source file.
					cropImg.setCropBitmap(ImageLoader.captureView(measuredWidth, contentView, measuredHeight));

					// The cancel and done listeners receive cropView, whose tag holds the dialog
					// once it is created below.
					cropView.findViewById(R.id.telbelor_croprotate_tools_cancel).setOnClickListener(
							new ActivityActionClickListener(cropView, 9));
					cropView.findViewById(R.id.telbelor_croprotate_tools_rleft).setOnClickListener(
							new CropRotateClickListener(cropImg, 0));
					cropView.findViewById(R.id.telbelor_croprotate_tools_rright).setOnClickListener(
							new CropRotateClickListener(cropImg, 1));
					cropView.findViewById(R.id.telbelor_croprotate_tools_done).setOnClickListener(
							new CropClickListener(act, cropImg, _output, output, cropView));

					builder.setView(cropView);
					if (!act.isFinishing()) {
						// The dialog is built and shown only while the activity is not finishing.
						Dialog dialog = builder.create();
						cropView.setTag(dialog);
						dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_background_level1);
						dialog.show();
					}
				} catch (Exception e) {
					CrashReporter.instance.report(e, true);
				}
				break;
			default:
				i = TelbeLorEditActivity.DEFAULT_FLAGS;
				// Unlike the other cases, this one has no catch, so an exception from
				// showExitDialog propagates out of onClick.
				act.showExitDialog();
				break;
		}
	}
}
