/*
 * Builds a StoryPostRequest from the draft and the processed media, opens a progress dialog sized
 * to the file, and starts the upload through the app's ImageLoader with the draft's settings as a
 * query-style string. Any exception during setup is reported instead of thrown.
 */
package publish;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;

import app.base2.SessionState;
import app.base2.TaskProgressDialog;
import app.base2.TaskProgressModel;
import app.call.MediaRequester;
import app.mediaedit.ProcessTask;
import app.post.StoryPostRequest;
import app.storage.ImageLoader;
import app.story.StoryDraft;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * Posts a story: uploads its media file as a story post file (upload type SPF, request 122) with
 * its settings, showing the upload's progress; the reply goes to PostStoryTask through the
 * upload's handler.
 */
public final class StoryPublisher {

    public ExecutorService executor;

    public final void publish(StoryDraft draft, ProcessTask media) {
        try {
            MainActivity main = (MainActivity) CallbackTask.getInstance().payload;
            StoryPostRequest request = new StoryPostRequest();
            request.draft = draft;
            request.process = media;
            // A draft without startTime is a new post; when it has one, settings sends it as
            // storyPostId.
            request.isNew = draft.startTime == null;
            request.activity = main;
            request.executor = executor;
            TaskProgressModel model = TaskProgressDialog.newModel(main);
            model.title = AppUtils.getString(R.string.story_post_progress_title);
            // The progress maximum is the file's length in bytes, cast to int.
            model.maxValue = (int) draft.imageFile.length();
            model.owner.show(false);
            request.dialog = model.owner;

            MediaRequester requester = new MediaRequester();
            requester.service = new ImageLoader(request, 22);
            boolean video = media.mediaType == 3 || media.mediaType == 7;
            File file = draft.imageFile;
            // The video length in whole seconds, rounded: 12400 ms gives 12 and 12500 gives 13.
            // Only media types 3 and 7 count as video; a video without durationMs, and any other
            // type, sends 0.
            int seconds = video && media.durationMs != null ? Math.round(media.durationMs / 1000f) : 0;
            ((ImageLoader) MainActivity.services.requests).upload(requester, 122,
                    String.valueOf(SessionState.DEFAULT.account.getBookingId()), file.getAbsolutePath(), "SPF",
                    String.valueOf(draft.endTime), String.valueOf(seconds), settings(draft));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /** The story's settings, as the upload's extra parameters. */
    public static String settings(StoryDraft draft) {
        // Keys and draft fields pair as written: hours takes type, allowScreenshot takes isEdited,
        // keepOnProfile takes isPublic and commentType takes revision; booleans print as true or
        // false.
        StringBuilder sb = new StringBuilder("hours=").append(draft.type)
                .append("&allowScreenshot=").append(draft.isEdited)
                .append("&keepOnProfile=").append(draft.isPublic)
                .append("&commentType=").append(draft.revision);
        // The two list keys appear only for non-empty lists, joined with commas, so images [a, b]
        // give &shareTypes=a,b.
        if (draft.images != null && !draft.images.isEmpty()) sb.append("&shareTypes=").append(android.text.TextUtils.join(",", draft.images));
        if (draft.videos != null && !draft.videos.isEmpty()) sb.append("&contacts=").append(android.text.TextUtils.join(",", draft.videos));
        if (draft.startTime != null) sb.append("&storyPostId=").append(draft.startTime);
        return sb.toString();
    }
}
