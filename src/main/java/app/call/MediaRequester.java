/*
 * Records voice and video messages with MediaRecorder into fixed temp files, makes a JPEG
 * thumbnail of a video and reads a recording's duration. It also sends media download and media
 * requests to the server. At most one recording runs at a time, because each start method first
 * calls stop, which releases the current recorder and returns its file. Server responses come back
 * through the ResponseHandler methods. onPostExecute passes success to the listener saved by
 * requestMedia and, when service is set, hands the response to two PostStoryTasks for the
 * service's owner.
 */
package app.call;

import app.chat.request.DownloadTask;
import app.chat.request.ResponseHandler;
import app.post.StoryPostRequest;
import app.story.PostStoryTask;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.CallbackTask;
import app.util.CrashReporter;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.mobile.eris.activity.BaseActivity;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ServerResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;

public final class MediaRequester implements ResponseHandler {

    public MediaStateListener listener = null;

    /**
     * This form leaves the files null and the limits 0; the recording and thumbnail methods rely
     * on the files the other constructor sets.
     */
    public MediaRequester() {}

    /**
     * The chat input bar's recorder of voice and video messages (on the device's microphone and
     * camera), with the time limits in milliseconds. A recording goes to audioFile or videoFile,
     * a video's preview to thumbnailFile.
     */
    public MediaRequester(BaseActivity activity, int audioLimit, int videoLimit) {
        this.audioLimit = audioLimit;
        this.videoLimit = videoLimit;
        this.audioFile = CacheFileManager.getTempFile("chat_voice_message.3gp");
        this.videoFile = CacheFileManager.getTempFile("chat_video_message.mp4");
        this.thumbnailFile = CacheFileManager.getTempFile("chat_video_message.jpeg");
    }

    public int audioLimit;
    public int videoLimit;
    public File audioFile;
    public File videoFile;
    public File thumbnailFile;
    /** The recording under way, null when none. */
    public MediaRecorder recorder;
    /**
     * Which of audioFile or videoFile the current recorder writes to; stop returns it.
     */
    public File recordingFile;

    public synchronized void startAudio() throws Exception {
        // Stops and releases any recording under way, so starting again never leaves two recorders
        // holding the microphone.
        stop();
        // The same file is reused for every voice message, so the previous recording is removed
        // first.
        audioFile.delete();
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
            // The limit is in milliseconds: audioLimit 60000 ends capture after 60 s, but recorder
            // stays set until stop is called.
            mediaRecorder.setMaxDuration(audioLimit);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            // Releases the native recorder and rethrows; recorder stays null because stop already
            // cleared it.
            mediaRecorder.release();
            throw e;
        }
        // The fields are set only after start succeeds, so stop never sees a half-prepared
        // recorder.
        recorder = mediaRecorder;
        recordingFile = audioFile;
    }

    /** Records from the camera; the preview surface and camera are optional (null: the default camera, no preview). */
    public synchronized void startVideo(android.view.Surface preview, android.hardware.Camera camera) throws Exception {
        stop();
        videoFile.delete();
        MediaRecorder mediaRecorder = new MediaRecorder();
        if (camera != null) {
            // Unlocking hands the camera over to MediaRecorder, which setCamera needs.
            camera.unlock();
            mediaRecorder.setCamera(camera);
        }
        // MediaRecorder needs this order: sources, then output format, then encoders, then output
        // file and prepare; any other order makes it throw IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (preview != null) {
            mediaRecorder.setPreviewDisplay(preview);
        }
        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
        mediaRecorder.setMaxDuration(videoLimit);
        // An exception from prepare or start goes to the caller, and recorder stays null.
        mediaRecorder.prepare();
        mediaRecorder.start();
        recorder = mediaRecorder;
        recordingFile = videoFile;
    }

    /** Ends the recording under way and returns its file (null when none was under way or nothing was recorded). */
    public synchronized File stop() {
        MediaRecorder mediaRecorder = recorder;
        if (mediaRecorder == null) {
            return null;
        }
        // Cleared before stopping, so a second stop call returns null instead of stopping the same
        // recorder twice.
        recorder = null;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded yet; the file is then unusable.
            CrashReporter.instance.reportSafely(e, false);
            mediaRecorder.release();
            return null;
        }
        mediaRecorder.release();
        // This is audioFile or videoFile, whichever start method ran last.
        return recordingFile;
    }

    /** Writes a frame of the video as a JPEG (quality 0-100) to thumbnailFile; false when none could be made. */
    public boolean createThumbnail(String msgId, int quality, File video) {
        try {
            // Returns null when the video can't be decoded, which leads to false.
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
            if (frame == null) {
                return false;
            }
            // Always writes thumbnailFile; try-with-resources closes the stream even when compress
            // fails, and compress's success flag is returned.
            try (FileOutputStream out = new FileOutputStream(thumbnailFile)) {
                return frame.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
            return false;
        }
    }

    /** The length of the recording at path in milliseconds, 0 when it can't be read. */
    public static long getDurationSeconds(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The key holds milliseconds as text, so "4500" gives 4500L; a missing key gives 0,
            // and a non-numeric value throws NumberFormatException, which is caught below.
            return duration == null ? 0L : Long.parseLong(duration);
        } catch (Exception e) {
            return 0L;
        } finally {
            try {
                // Runs on every path; a failure while releasing is swallowed so that the computed
                // value is still returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Downloads a remote media in the background
     */
    public void downloadMedia(ActionDispatcher callback, String profileId, String messageId, String mediaType) {
        try {
            // The values are appended unencoded: profileId "7", messageId "m1" and mediaType
            // "audio" give base +
            // "/fileUpload?action=mediaDownload&profileId=7&msgId=m1&mediaType=audio".
            String url =  AppHelper.getStoredBaseUrl() + "/fileUpload" + "?action=" + "mediaDownload" + "&profileId=" + profileId + "&msgId=" + messageId + "&mediaType=" + mediaType;
            // BroadcastOverlay carries this requester, the ids and the callback; AsyncTask's
            // shared thread pool lets several downloads run at once.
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
            // A later request replaces the listener, so only the latest one receives a result.
            this.listener = listener;
            // Sends request code 75 with the user id, remote id, message id, from, to and media
            // type; the casts require a MainActivity payload and an ImageLoader requestService.
            MainActivity activity = (MainActivity) CallbackTask.getInstance().payload;
            ((ImageLoader) activity.session.requestService).sendRequest(this, 75, String.valueOf(userId), remoteId, messageId, String.valueOf(from), String.valueOf(to), mediaType);
        } catch (Throwable t) {
            CrashReporter.instance.reportSafely(t, true);
        }
    }

    /**
     * When set, responses are also passed to its owner, which must be a StoryPostRequest.
     */
    public ImageLoader service;

    @Override
    public String onPreExecute(MainActivity activity, int responseCode, Object... extra) {
        // Only code 77 builds a URL, from extras in the order profile id, message id, media type.
        // For example, extras 7, m1 and video append "?profileId=7&msgId=m1&mediaType=video".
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
        // Codes 75 and 122 are handled alike; a null response is ignored.
        if ((responseCode == 75 || responseCode == 122) && response != null) {
            if (listener != null) listener.onMediaState(response.isSuccess());
            if (service != null) {
                StoryPostRequest host = (StoryPostRequest) service.owner;
                // The same response goes to two tasks: mode 0 runs on the owner's executor and
                // mode 1 on the UI thread.
                PostStoryTask backgroundTask = new PostStoryTask(host, response, 0);
                ((ExecutorService) host.executor).submit(backgroundTask);
                ((MainActivity) host.activity).runOnUiThread(new PostStoryTask(host, response, 1));
            }
        }
    }
}
