/*
 * Runs deferred chat-screen work selected by action. Action 0 hides the return-call view directly,
 * while 1 and any other value post a UiTaskRunnable with action 0 or 1 to the UI thread. That
 * runnable receives this task and reaches the activity through it.
 */
package com.mobile.eris.activity;

import android.view.View;

import com.mobile.android.eris.R;

import app.util.CrashReporter;

/**
 * A [Runnable] for deferred chat UI updates. Some actions post a
 * [UiTaskRunnable] to the UI thread.
 */
public final class ChatDelayedTask implements Runnable {
    public final int action;
    public final ChatActivity activity;

    public ChatDelayedTask(final ChatActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                try {
                    // Touches a view without runOnUiThread, so this action has to be run on the UI
                    // thread already; a failure is reported, not thrown.
                    this.activity.findViewById(R.id.media_call_return_call).setVisibility(View.GONE);
                }
                catch (Exception ex) {
                    CrashReporter.instance.report(ex, true);
                }
                return;
            }
            case 1: {
                this.activity.runOnUiThread(new UiTaskRunnable(this, 0));
                return;
            }
            default: {
                this.activity.runOnUiThread(new UiTaskRunnable(this, 1));
                return;
            }
        }
    }
}
