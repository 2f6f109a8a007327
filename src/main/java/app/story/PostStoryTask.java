/*
 * Runs on the result of a story request, with kind choosing the flow. For kind 0, a success
 * restores and cleans up the processed files, records the first post in preferences, shows a
 * toast, parses the returned story into StoryCache and schedules a toolbar refresh; a failure
 * shows the server message. Any other kind subtracts a count at the draft's position and then
 * completes or fails the progress dialog.
 */
package app.story;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.BookingSummary;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.ServerResponse;

import app.base2.PrefsManager;
import app.base2.SessionState;
import app.base2.StoryPrefs;
import app.base2.TaskProgressDialog;
import app.broadcast.BroadcastChatController;
import app.mediaedit.ProcessTask;
import app.post.StoryPostRequest;
import app.util.AppUtils;
import app.util.CrashReporter;

import java.util.concurrent.ExecutorService;

/**
 * Handles the server response of a story request. Kind 0 handles a posted story
 * and shuts the executor down afterwards.
 *
 */
public final class PostStoryTask implements Runnable 
{
	public final StoryPostRequest params;
	public final ServerResponse result;
	public final int kind;

	/**
	 * Constructor
	 * @param paramsObj
	 * @param resultObj
	 */
	public PostStoryTask(StoryPostRequest paramsObj, ServerResponse resultObj, int kind) {
		this.kind = kind;
		params = paramsObj;
		result = resultObj; 
	}

    @Override
	public final void run() { switch (kind) {
	    case 0: {
		try {
			if (result.isSuccessful()) {
				StoryDraft storyValues = (StoryDraft) params.draft;
				app.util3.AppUtils.restoreStoryFiles(storyValues, (ProcessTask) params.process, params.isNew);
				app.util3.AppUtils.deleteProcessedFiles();

				// Written only once, as the string "true", when no posted-story flag exists yet.
				if (!PrefsManager.getInstance().storyStore.hasPostedStory()) {
					PrefsManager.getInstance().storyStore.manager.prefs.put(StoryPrefs.storageKey("HAS_POSTED_STORY"), String.valueOf(true));
				}
				
				String msg = AppUtils.getString(params.isNew ? R.string.story_new_result : R.string.story_update_result);
				((MainActivity) params.activity).showToast(msg);
				
		    	// A missing "data" object or a parse error throws here; the error is reported
		    	// below, and the toast has already been shown.
		    	Order order = app.security.AppUtils.parseStory(result.getJson().getJSONObject("data"));
		    	order.setAddress(new BookingSummary(SessionState.instance.account));
		    	StoryCache.addStory(order);
		    	StoryToolbarController.getInstance().scheduleRefresh(false);
			} else {
				// A blank message ends the run silently, but the finally block still shuts the
				// executor down.
				if (AppUtils.isBlank(result.getMessage())) {
					return;
				}
				((MainActivity) params.activity).showMsg(result.getMessage());
			}
		} catch (Exception e) {
			CrashReporter.instance.reportSafely(e, true);
		} finally {
			try {
				((ExecutorService) params.executor).shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    } break;
	    default: {
		// There is no try block in this branch, so an exception from these calls propagates out of
		// run().
		if (result.isSuccessful()) {
			BroadcastChatController.subtractCount(SessionState.instance.account.getUserId(), ((StoryDraft) params.draft).position);
			((TaskProgressDialog) params.dialog).complete();
		} else {
			((TaskProgressDialog) params.dialog).fail();
		}
	    }
	}}
}
