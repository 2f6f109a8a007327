/*
 * Handles the result of one face-frame step for the gift effect being broadcast, and tears the
 * effect down when it is over. The effect's UiTask is reached through dispatcher.data, which must
 * be a BroadcastTaskRunnable whose target is that UiTask. handleResult plays the gift sound at
 * most once per session, lets the session process the frame, and tears down only if the session
 * does not take it. checkTimeout runs the same teardown (release players, reset face effect mode,
 * flush queue) once more than 10 seconds have passed since the owner's startTime.
 */
package animation.reaction;

import app.broadcast.BroadcastTaskRunnable;
import app.broadcast.StickerSession;
import app.call.ActionDispatcher;
import app.sticker.CoordinateMapper;
import app.sticker.FrameTask;
import app.util.AppGlobals;
import app.util.DateUtils;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

public final class ConnectionHandler {
    public final ActionDispatcher controller;
    public final StickerSession session;

    public ConnectionHandler(ActionDispatcher controller, StickerSession session) {
        this.controller = controller;
        this.session = session;
    }

    public final void handleResult(CoordinateMapper coordinateMapper, FrameTask frameTask) {
        ActionDispatcher dispatcher = this.controller;

        try {
            // A dispatcher.data of another shape throws ClassCastException here, which goes to the
            // catch block.
            UiTask task = (UiTask) ((BroadcastTaskRunnable) dispatcher.data).target;

            // With a null url no sound is tried, and the frame is still handed to the session.
            if(task.url != null){

                StickerSession session = this.session;

                // the sound is played only once per session
                if (!session.soundPlayed) {

                    session.soundPlayed = true;

                    task.owner.playGiftSound(task.timestamp, task.url, false);
                }
            }

            // A true result ends the call with the effect still running; teardown happens only on
            // false.
            if (this.session.handleFrame(coordinateMapper, frameTask)) {
                return;
            }

            BroadcastTaskRunnable runnable = (BroadcastTaskRunnable) dispatcher.data;
            LiveVideoBroadcastActivity broadcastActivity = (LiveVideoBroadcastActivity) dispatcher.owner;

            ((UiTask) runnable.target).owner.releasePlayers();

            broadcastActivity.broadcastController.resetFaceEffectMode();

            BroadcastEffects.flushQueue(((UiTask) runnable.target).owner);

        } catch (Exception e) {
            // The queue is flushed on failure as well, so a failed step still clears queued
            // effects before the exception is reported.
            BroadcastEffects.flushQueue(((UiTask) ((BroadcastTaskRunnable) dispatcher.data).target).owner);
            AppGlobals.CrashReporter.reportSafely(e, false);
        }
    }

    public final void checkTimeout() {

        ActionDispatcher dispatcher = this.controller;

        try {
            // Example: startTime 1000 and now 11001 give 10001 > 10000, so teardown runs; at
            // exactly 11000 the difference is 10000 and nothing happens.
            if (DateUtils.currentTimeMillis() - ((UiTask) ((BroadcastTaskRunnable) dispatcher.data).target).owner.startTime > 10000L) {

                BroadcastTaskRunnable runnable = (BroadcastTaskRunnable) dispatcher.data;
                LiveVideoBroadcastActivity broadcastActivity = (LiveVideoBroadcastActivity) dispatcher.owner;

                ((UiTask) runnable.target).owner.releasePlayers();
                broadcastActivity.broadcastController.resetFaceEffectMode();
                BroadcastEffects.flushQueue(((UiTask) runnable.target).owner);
            }
        } catch (Exception e) {
            AppGlobals.CrashReporter.reportSafely(e, true);
        }

    }

}
