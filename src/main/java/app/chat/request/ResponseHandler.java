package app.chat.request;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ServerResponse;

import org.json.JSONException;

/**
 * Hooks around a request: one builds a String before it runs, the other handles the ServerResponse
 * and may throw JSONException.
 */
public interface ResponseHandler {

	String onPreExecute(MainActivity activity, int integer, Object... objects);

	void onPostExecute(MainActivity activity, int integer, ServerResponse response) throws JSONException;

	/**
	 * A permission asked for the handler was granted (app.call.ActionDispatcher's picker role): the
	 * handler's photo chooser opens for the activity, its result under request code 3. Of the
	 * handlers only the FileUploader picks photos.
	 */
	static void open(ResponseHandler handler, BaseActivity activity) {
		activity.startActivityForResult(((app.chat.image.FileUploader) handler).buildPhotoIntent(false, false, false, false), 3);
	}
}
