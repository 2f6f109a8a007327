/*
 * Drives a bar of comment, like and dislike counts with thumb icons for one item, identified by
 * profileId, typeId and type. bind must run first: it stores the ids, finds the views and wires
 * the click listeners. It then takes the counts from the static cache, or asks the image loader to
 * run request 66, whose URL onPreExecute builds and whose reply onPostExecute parses into a Tally.
 * A vote goes through sendVote as request 63, and a successful reply raises the matching local
 * count, updates its text and writes the Tally back to the cache.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.util.AppGlobals.AppSession;
import app.chat.request.ResponseHandler;
import app.storage.ImageLoader;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.CommentActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PhotoActivity;
import com.mobile.eris.model.ServerResponse;
import com.mobile.eris.model.Tally;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommentBarController implements ResponseHandler {
	/**
	 * Single shared instance; every bind call overwrites its fields.
	 */
	public static final CommentBarController sharedInstance = new CommentBarController();

	/**
	 * Static across all controllers and keyed by cacheKey(). It holds the same Tally object the
	 * controller mutates, so later increments show up here even before cacheCounts runs again.
	 */
	public static final HashMap countCache = new HashMap();

	public Tally counts;

	/**
	 * Set by sendVote to "A" plus the vote letter, so "AL" or "AD"; onPostExecute reads it to pick
	 * which count to raise.
	 */
	public String pendingAction;

	public ImageView commentIcon;

	public ImageView thumbDownIcon;

	public ImageView thumbUpIcon;

	public TextView commentCountText;

	public TextView likeCountText;

	public TextView dislikeCountText;

	public Long profileId;

	public Long typeId;

	public String type;

	/**
	 * Starts CommentActivity from whichever activity is on top of the stack, passing actionType
	 * and the controller's three ids so the new screen works on the same item.
	 */
	public static void openCommentActivity(CommentBarController controller, String actionType) {
		final BaseActivity current = ActivityStack.getTopActivity();
		Intent intent = new Intent(current, CommentActivity.class);
		intent.putExtra("actionType", actionType);
		intent.putExtra("profileId", controller.profileId);
		intent.putExtra("typeId", controller.typeId);
		intent.putExtra("type", controller.type);
		current.startActivity(intent);
	}

	/**
	 * Records the pending action before the request is queued, so the reply handler knows which
	 * counter to raise; action becomes args[0] and so the value parameter of the request 63 URL.
	 */
	public static void sendVote(CommentBarController controller, String action) {
		controller.pendingAction = "A".concat(action);
		((ImageLoader) ((MainActivity) AppSession.getInstance().activity).services.imageLoader).execute(controller, 63, true, action);
	}

	public void bind(PhotoActivity photoActivity, View anchor, Long profileId, Long typeId) {
		this.profileId = profileId;
		this.typeId = typeId;
		this.type = "PI";
		this.counts = new Tally();
		anchor.setVisibility(View.VISIBLE);
		this.commentIcon = anchor.findViewById(R.id.icon_comment);
		this.thumbDownIcon = anchor.findViewById(R.id.icon_thump_down);
		this.thumbUpIcon = anchor.findViewById(R.id.icon_thump_up);
		this.commentCountText = anchor.findViewById(R.id.comment_text_count);
		this.likeCountText = anchor.findViewById(R.id.comment_like_count);
		this.dislikeCountText = anchor.findViewById(R.id.comment_dislike_count);
		this.likeCountText.setOnClickListener(new CommentClickListener(this, 0));
		this.dislikeCountText.setOnClickListener(new CommentClickListener(this, 1));
		this.commentIcon.setOnClickListener(new CommentClickListener(this, 2));
		this.commentCountText.setOnClickListener(new CommentClickListener(this, 3));
		this.thumbDownIcon.setOnClickListener(new CommentClickListener(this, 4));
		this.thumbUpIcon.setOnClickListener(new CommentClickListener(this, 5));
		// On a cache hit the network is skipped: the cached Tally replaces the fresh one, and 100
		// ms later ProfileLayoutRunnable index 0 hops to the UI thread and calls refreshCounts. On
		// a miss the counts are fetched with request 66.
		Tally tally = (Tally) countCache.get(cacheKey());
		if (tally != null) {
			this.counts = tally;
			(new Handler()).postDelayed(new ProfileLayoutRunnable(this, photoActivity, 0), 100L);
		}
		else {
			((ImageLoader) ((MainActivity) AppSession.getInstance().activity).services.imageLoader).execute(this, 66, false);
		}
	}

	public void cacheCounts() {
		countCache.put(cacheKey(), counts);
	}

	/**
	 * Needs bind to have found the views first, or the setText calls fail on null.
	 */
	public void refreshCounts() {
		commentCountText.setText(String.valueOf(counts.getTotalCount()));
		likeCountText.setText(String.valueOf(counts.getSuccessCount()));
		dislikeCountText.setText(String.valueOf(counts.getFailCount()));
	}

	/**
	 * Example: profileId 12, typeId 5 and type PI give "12-5-PI"; a null id is written as the text
	 * null.
	 */
	public String cacheKey() {
		return String.valueOf(profileId + "-" + typeId + "-" + type);
	}

	@Override
	public String onPreExecute(MainActivity main, int code, Object... args) {
		// Both URLs carry the same three ids; request 63 also adds value from args[0], which
		// sendVote sets to L or D.
		if (code == 66) {
			StringBuilder builder = new StringBuilder();
			// Appends the server path resource and the query start to the builder.
			androidx.datastore.preferences.protobuf.a_2.x(R.string.server_comment_count, new Object[0], builder, "?profileId=");
			return builder.append(profileId).append("&typeId=").append(typeId).append("&type=").append(type).toString();
		}
		else if (code == 63) {
			StringBuilder builder = new StringBuilder();
			androidx.datastore.preferences.protobuf.a_2.x(R.string.server_vote_dolikedislike, new Object[0], builder, "?profileId=");
			return builder.append(profileId).append("&typeId=").append(typeId).append("&type=").append(type).append("&value=").append(args[0]).toString();
		}
		return null;
	}

	@Override
	public void onPostExecute(MainActivity main, int code, ServerResponse response) throws JSONException {
		if (response.isSuccessful()) {

			// After a successful vote, the shown count rises by one locally instead of being
			// re-read from the server, and the Tally is cached again.
			if (code == 63) {
				if ("MC".equals(pendingAction)) {
					counts.setTotalCount(counts.getTotalCount() + 1);
					commentCountText.setText(String.valueOf(counts.getTotalCount()));
					cacheCounts();
				}
				else if ("AL".equals(pendingAction)) {
					counts.setSuccessCount(counts.getSuccessCount() + 1);
					likeCountText.setText(String.valueOf(counts.getSuccessCount()));
					cacheCounts();
				}
				else if ("AD".equals(pendingAction)) {
					counts.setFailCount(counts.getFailCount() + 1);
					dislikeCountText.setText(String.valueOf(counts.getFailCount()));
					cacheCounts();
				}
				// For type PI with L as the reply's first argument and the session setting
				// disabled, a status with code 52 is sent for the voted profile through the popup
				// manager.
				if ("PI".equals(type) && "L".equals(response.getArgs()[0])) {
					Object dispatcher = main.services.dispatcher;
					Long votedProfileId = this.profileId;
					dispatcher.getClass();
					if (!SessionState.instance.settings.isEnabled()) {
						((MainActivity) AppSession.getInstance().activity).getPopupManager().sendStatus(votedProfileId, "", 52);
						return;
					}
				}
			}
			else if (code == 66 && !response.getJson().isNull("data")) {

				// Each count is set only when present and non-null in data, and a missing one
				// keeps what a new Tally starts with. The new Tally then replaces counts, is
				// shown, and is cached under this item's key.
				JSONObject jsonData = response.getJson().getJSONObject("data");
				Tally tally = new Tally();
				if (!jsonData.isNull("commentCount")) {
					tally.setTotalCount(jsonData.getInt("commentCount"));
				}
				if (!jsonData.isNull("likeCount")) {
					tally.setSuccessCount(jsonData.getInt("likeCount"));
				}
				if (!jsonData.isNull("dislikeCount")) {
					tally.setFailCount(jsonData.getInt("dislikeCount"));
				}

				counts = tally;
				refreshCounts();
				cacheCounts();
			}
		}
	}
}
