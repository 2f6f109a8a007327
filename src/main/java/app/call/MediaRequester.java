package app.call;

import app.chat.request.DownloadTask;
import app.chat.request.ResponseHandler;
import app.media.MediaTaskHost;
import app.story.PostStoryTask;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.CallbackTask;
import app.util.CrashReporter;

import android.os.AsyncTask;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ServerResponse;

import java.util.concurrent.ExecutorService;

public final class MediaRequester implements ResponseHandler {

    /**
     * Holds one listener at a time. Each requestMedia call replaces it, so only the latest caller
     * is notified.
     */
    public MediaStateListener listener = null;

    public MediaRequester() {}

    /**
     * Downloads a remote media in the background
     */
    public void downloadMedia(ActionDispatcher callback, String profileId, String messageId, String mediaType) {
        try {
            String url =  AppHelper.getStoredBaseUrl() + "/fileUpload" + "?action=" + "mediaDownload" + "&profileId=" + profileId + "&msgId=" + messageId + "&mediaType=" + mediaType;
            // Runs on the shared thread pool, so downloads run in parallel instead of on
            // AsyncTask's default serial executor.
            new DownloadTask(new BroadcastOverlay(this, messageId, callback, profileId, mediaType), url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }

    /**
     * Sends a media request and passes its result to the listener
     */
    public void requestMedia(MediaStateListener listener, Long userId, String remoteId, String messageId, Long from, Long to, String mediaType) {
        try {
            this.listener = listener;
            MainActivity activity = (MainActivity) CallbackTask.getInstance().payload;
            ((ImageLoader) activity.session.requestService).sendRequest(this, 75, String.valueOf(userId), remoteId, messageId, String.valueOf(from), String.valueOf(to), mediaType);
        } catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }

    /**
     * Stays null unless assigned from outside. In that case no PostStoryTask is scheduled.
     */
    public ImageLoader service;

    @Override
    public String onPreExecute(MainActivity activity, int responseCode, Object... extra) {
        // Request 77 appends the three extras in this order: profile id, message id, media type.
        if (responseCode == 77) {
            StringBuilder builder = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_msg_removemedia, new Object[0], builder,
                    "?profileId=");
            builder.append(extra[0]);
            builder.append("&msgId=");
            builder.append(extra[1]);
            builder.append("&mediaType=");
            builder.append(extra[2]);
            return builder.toString();
        }
        return null;
    }

    @Override
    public void onPostExecute(MainActivity activity, int responseCode, ServerResponse response) {
        // Handles both request 75 from requestMedia and request 122. A null response is ignored,
        // and the listener is not called.
        if ((responseCode == 75 || responseCode == 122) && response != null) {
            if (listener != null) listener.onMediaState(response.isSuccess());
            if (service != null) {
                MediaTaskHost host = (MediaTaskHost) service.host;
                // Mode 0 runs on the host's executor. Mode 1 is posted to the UI thread for the
                // same response.
                PostStoryTask backgroundTask = new PostStoryTask(host, response, 0);
                ((ExecutorService) host.executor).submit(backgroundTask);
                ((MainActivity) host.activity).runOnUiThread(new PostStoryTask(host, response, 1));
            }
        }
    }
}
