/*
 * Polls two views and starts a frame capture on each whenever that view is not already marked
 * busy. The loop stops at the timeout, on stop, or when interrupted. The
 * broadcast_face_filter_title tag is the busy marker: it is set to 1 just before captureView, so a
 * view is captured again only after something resets that tag to null. The loop sleeps 20 ms
 * between passes. When it ends without interruption, it marks the grabber stopped, detaches the
 * camera buffer callback, removes the flying views and interrupts the worker thread.
 */
package animation.reaction;

import android.view.View;

import app.broadcast.ViewState;
import app.call.ActionDispatcher;
import app.util.AppGlobals;

import com.mobile.android.eris.R;

import net.ossrs.yasea.SrsCameraView;

public final class SnapshotTask implements Runnable {
    public final FrameGrabber frameGrabber;
    public final View firstView;
    public final View secondView;
    public final ViewState firstCallback;
    public final ViewState secondCallback;

    public SnapshotTask(FrameGrabber frameGrabber, View view, View view2, ViewState firstCallback, ViewState secondCallback) {
        this.frameGrabber = frameGrabber;
        this.firstView = view;
        this.secondView = view2;
        this.firstCallback = firstCallback;
        this.secondCallback = secondCallback;
    }

    @Override
    public final void run() {
        View flyingView = this.secondView;
        View flyingView2 = this.firstView;

        try {
            FrameGrabber frameGrabber = this.frameGrabber;

            // Clearing both markers first lets the first pass capture both views.
            flyingView2.setTag(R.id.broadcast_face_filter_title, null);
            flyingView.setTag(R.id.broadcast_face_filter_title, null);

            // Example: startTime 5000 and timeoutMillis 3000 keep polling while the clock reads
            // below 8000, unless stopped is set first.
            while (System.currentTimeMillis() - frameGrabber.startTime < frameGrabber.timeoutMillis && !frameGrabber.stopped) {

                if (frameGrabber.workerThread.isInterrupted()){
                    break;
                }

                try {

                    Object isFlyingView = flyingView2.getTag(R.id.broadcast_face_filter_title);

                    if (isFlyingView == null) {
                        flyingView2.setTag(R.id.broadcast_face_filter_title, 1);
                        // The marker is set before the capture starts, so the next pass does not
                        // start a second capture on this view.
                        FrameGrabber.captureView(this.firstCallback, frameGrabber, flyingView2);
                    }

                    isFlyingView = flyingView.getTag(R.id.broadcast_face_filter_title);

                    if (isFlyingView == null) {
                        flyingView.setTag(R.id.broadcast_face_filter_title, 1);
                        FrameGrabber.captureView(this.secondCallback, frameGrabber, flyingView);
                    }

                    Thread.sleep(20);

                } catch (InterruptedException e) {
                    // Restores the interrupt flag and leaves the loop. If this thread is the
                    // worker thread, the cleanup below is then skipped.
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception e) {
                    // Other failures are reported, and polling continues with the next pass.
                    AppGlobals.CrashReporter.reportSafely(e, false);
                }
            }

            // Cleanup runs only when the worker thread is not interrupted. The interrupt at the
            // end sets that flag, so a later run skips the cleanup.
            if (!frameGrabber.workerThread.isInterrupted()) {
                frameGrabber.stopped = true;

                SrsCameraView cameraView = frameGrabber.cameraView;

                if (cameraView != null){
                    cameraView.setBufferCallback(null);
                }

                ActionDispatcher controller = frameGrabber.controller;

                if (controller != null) {
                    FaceFlyAnimator faceFlyAnimator = (FaceFlyAnimator) controller.data;
                    faceFlyAnimator.removeFlyingViews(false);
                }
                frameGrabber.workerThread.interrupt();
            }

        } catch (Exception e) {
            AppGlobals.CrashReporter.reportSafely(e, true);
        }

    }
}
