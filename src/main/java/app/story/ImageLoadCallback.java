/*
 * Receives an asynchronous image load result for a story and moves its handling onto the owning
 * StoryController's UI thread. It does this by wrapping itself and the result values in a
 * BackgroundTask of kind 16, which reads the view, progress and callback fields held here.
 * onFailed has an empty body, so a failed load posts nothing to the UI thread.
 */
package app.story;

import android.view.View;
import android.widget.ImageView;

import app.base2.AsyncCallback;
import app.audio.transcode.BackgroundTask;
import app.call.ResultCallback;

import com.mobile.eris.custom.circleprogress.CircleProgressView;

public final class ImageLoadCallback implements AsyncCallback {
	public final StoryController owner;
	public final ImageView imageView;
	public final ResultCallback callback;
	public final View thumbnail;
	public final StoryGroup listener;
	public final boolean animate, result;
	public final CircleProgressView action;

	public ImageLoadCallback(StoryController owner, ImageView imageView, View thumbnail, boolean animate,
	                         boolean result, CircleProgressView action, StoryGroup listener, ResultCallback callback) {
		this.owner = owner;
		this.imageView = imageView;
		this.thumbnail = thumbnail;
		this.animate = animate;
		this.result = result;
		this.action = action;
		this.listener = listener;
		this.callback = callback;
	}

	@Override
	public void onSuccesfull(Object... input) {
		owner.activity.runOnUiThread(new BackgroundTask(this, input, 16));
	}

	@Override
	public void onFailed(Object... input) {

	}
}
