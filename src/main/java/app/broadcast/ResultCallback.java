/*
 * Async callback with two modes picked by the constructor. Kind 0 finishes a joiner's audio-only
 * or video switch: on success it sends command 410 with the participant's id and the audio-only
 * flag, refreshes the menu title, updates the panel's user state and dismisses the sharing UI.
 * Kind 1 passes the first result as a Bitmap, along with the stored text view, text and flag, to
 * EmojiPuzzle.setPreviewDrawable. onFailed does nothing in either mode.
 */
package app.broadcast;

import android.graphics.Bitmap;
import android.view.MenuItem;
import android.widget.TextView;

import app.base2.AsyncCallback;
import com.mobile.eris.model.Participant;
import app.broadcast.game.EmojiPuzzle;
import app.util.CrashReporter;

public final class ResultCallback implements AsyncCallback {
	public final int kind;
	public final Object target;
	public final Object owner;
	public final boolean enabled;
	public final Object extra;

	/**
	 * extra holds the menu item whose title is refreshed after the command is sent.
	 */
	public ResultCallback(BroadcastJoinerManager manager, Participant participant, boolean enabled, MenuItem menuItem) {
		this.kind = 0;
		this.target = manager;
		this.owner = participant;
		this.enabled = enabled;
		this.extra = menuItem;
	}

	/**
	 * extra holds the preview text, and enabled is passed through unchanged to setPreviewDrawable.
	 */
	public ResultCallback(EmojiPuzzle puzzle, TextView textView, String text, boolean enabled) {
		this.kind = 1;
		this.target = puzzle;
		this.owner = textView;
		this.extra = text;
		this.enabled = enabled;
	}

	private final void ignoreArgs(Object... args) {
	}

	private final void ignoreArgsAlt(Object... args) {
	}

	@Override
	public final void onFailed(Object... results) {
		int kind = this.kind;
	}

	@Override
	public final void onSuccesfull(Object... results) {
		switch (this.kind) {
			case 0: {
				boolean audioOnly = this.enabled;
				Participant participant = (Participant) this.owner;
				BroadcastJoinerManager manager = (BroadcastJoinerManager) this.target;

				try {
					// The payload is an XML fragment; for example, user 42 with audio only gives
					// <jProfileId>42</jProfileId><jAudioOnly>true</jAudioOnly>.
					manager.controller.requestManager.sendCommand(manager.controller.broadcast.getId(), "<jProfileId>" + participant.getUserId() + "</jProfileId><jAudioOnly>" + audioOnly + "</jAudioOnly>", 410);
					BroadcastJoinerManager.updateAudioVideoTitle((MenuItem) this.extra, participant);
					manager.controller.updateUserState(participant.getUserId(), audioOnly, true);
					manager.controller.getFaceMaskSettings().dismissSharingUi();
					return;
				} catch (Exception e) {
					CrashReporter.instance.reportSafely(e, true);
					return;
				}
			}
			default: {

				// A null results array skips the preview. An empty array or a non-Bitmap first
				// element throws, and the exception is reported.
				if (results != null) {
					try {
						Bitmap bitmap = (Bitmap) results[0];
						EmojiPuzzle.setPreviewDrawable((EmojiPuzzle) this.target, (TextView) this.owner, (String) this.extra, this.enabled, bitmap);
					} catch (Exception e) {
						CrashReporter.instance.reportSafely(e, true);
						return;
					}
				}
			}
		}
	}
}
