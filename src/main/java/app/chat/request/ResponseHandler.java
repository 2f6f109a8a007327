package app.chat.request;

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
}
