/*
 * Receives asynchronous results for three screens, choosing the branch by action. Action 0
 * continues a PhotoShareActivity's one-by-one upload, 1 reacts to the server response for
 * forwarded messages by opening ChatActivity, and any other value makes a VipActivity load plans.
 * owner is cast to the type each branch expects, so the action must match the owner's class or a
 * ClassCastException follows.
 */
package com.mobile.eris.activity;

import android.content.Intent;

import app.base2.AsyncCallback;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ServerResponse;

import java.util.HashMap;

/**
 * An [AsyncCallback] that passes a successful result on to the owner [BaseActivity].
 * Failures are ignored.
 */
public final class ResultCallback implements AsyncCallback {
    public final int action;
    public final BaseActivity owner;

    public ResultCallback(final BaseActivity owner, final int action) {
        this.action = action;
        this.owner = owner;
    }

    private final void onPhotoCheckFailed(final Object... array) {
    }

    private final void onForwardFailed(final Object... array) {
    }

    private final void onVipFailed(final Object... array) {
    }

    @Override
    public final void onFailed(final Object... array) {
        final int action = this.action;
    }

    @Override
    public final void onSuccesfull(final Object... array) {
        final BaseActivity owner = this.owner;
        switch (this.action) {
            case 0: {
                boolean isPrivate;
                try {
                    // array[0] must be a Boolean; a missing or wrong value is reported and the
                    // upload chain stops without advancing.
                    isPrivate = (Boolean)array[0];
                }
                catch (Exception ex) {
                    CrashReporter.instance.report(ex, true);
                    return;
                }
                final PhotoShareActivity activity = (PhotoShareActivity)owner;
                try {
                    // A true result sets both flags, while false leaves them as they were, so
                    // after one private photo they stay true for the rest of the batch.
                    if (isPrivate) {
                        activity.isPrivate = true;
                        activity.isLocked = true;
                    }
                    // The index is advanced before the next upload is requested, so finishing
                    // photo 0 moves on to photo 1.
                    ++activity.currentIndex;
                    PhotoShareActivity.uploadNextPhoto(activity);
                }
                catch (Exception ex2) {
                    CrashReporter.instance.report(ex2, true);
                }
                return;
            }
            case 1: {
                final PhotoShareActivity photoShareActivity = (PhotoShareActivity)owner;
                try {
                    // The socket's response listener is cleared first, before the response is even
                    // examined.
                    photoShareActivity.mainActivity.getWebSocket().responseListener = null;
                    final ServerResponse response = (ServerResponse)array[0];
                    // A null response counts as success. The person comes from the first forwarded
                    // message's status and is placed in CallbackTask's shared map under "PERSON"
                    // before ChatActivity starts.
                    if (response == null || response.isSuccess()) {
                        final Booking person = ((ChatRecord)photoShareActivity.forwardMessages.get(0)).getStatus();
                        final Intent intent = new Intent(photoShareActivity, ChatActivity.class);
                        ((HashMap)CallbackTask.getInstance().taskData).put("PERSON", person);
                        photoShareActivity.startActivity(intent);
                    }
                }
                catch (Exception ex3) {
                    CrashReporter.instance.report(ex3, true);
                }
                return;
            }
            // Any action other than 0 or 1 loads the VIP screen's plans (the store has connected).
            default: {
                ((VipActivity)owner).loadPlans();
                return;
            }
        }
    }
}
