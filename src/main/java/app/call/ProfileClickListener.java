/*
 * Handles clicks on a media message, picked by action index. Action 0 acts as a play toggle: it
 * stops playback when the action icon is tagged "playing", and otherwise loads the message audio
 * for the profile and message ids through a dispatcher tied to the topmost activity. Every other
 * index opens MediaPlayerActivity with both ids as string extras.
 */
package app.call;

import android.content.Intent;
import android.view.View;

import app.base2.ActivityStack;
import app.util.CrashReporter;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MediaPlayerActivity;

public final class ProfileClickListener implements View.OnClickListener {
    public final int action;
    public final MediaViewHolder owner;
    public final Long profileId;
    public final Long messageId;

    public ProfileClickListener(MediaViewHolder owner, Long profileId, Long messageId, int action) {
        this.action = action;
        this.owner = owner;
        this.profileId = profileId;
        this.messageId = messageId;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                MediaViewHolder owner;

                owner = this.owner;
                try {
                    // The icon tag holds the play state, so this toggle relies on playback start
                    // and stopPlayback keeping it current.
                    if ("playing".equals(owner.actionIcon.getTag())) {
                        owner.stopPlayback(false);
                    } else {
                        BaseActivity ctx;

                        // With no activity on the stack, nothing is loaded.
                        if ((ctx = ActivityStack.getTopActivity()) != null) {
                            try {
                                MediaViewHolder.loadAudio(new ActionDispatcher(this, 1, ctx, false), String.valueOf(profileId), String.valueOf(messageId), "A");
                            } catch (Throwable e) {
                                CrashReporter.instance.reportSafely(e, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            default: {
                try {
                    // String.valueOf turns a null id into the text "null" instead of failing.
                    String profile = String.valueOf(profileId);
                    String message = String.valueOf(messageId);
                    BaseActivity ctx = ActivityStack.getTopActivity();
                    Intent intent = new Intent(ctx, MediaPlayerActivity.class);

                    intent.putExtra("profileId", profile);
                    intent.putExtra("msgId", message);
                    ctx.startActivity(intent);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
            }
        }
    }
}
