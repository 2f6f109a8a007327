/*
 * Runs one of two surface tasks for a CandyViewController, chosen by mode. Mode 0 records the
 * surface view's screen position, then lays out, redraws and reattaches the renderer. Any other
 * mode sets the surface's media overlay z-order and refreshes it. Both run under the owner's lock
 * and log exceptions instead of throwing them.
 */
package app.game;

import app.call2.SwipeMove;
import app.candy2.BroadcastController;
import app.util.AppUtils;
import app.util.CrashReporter;

import android.graphics.Point;
import android.view.SurfaceView;

public final class SurfaceRunnable implements Runnable {
    /**
     * 0 selects the layout and redraw task; every other value selects the overlay refresh.
     */
    public final int mode;
    public final CandyViewController owner;

    public SurfaceRunnable(CandyViewController view, int mode) {
        this.mode = mode;
        this.owner = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    // owner.lock is held for the whole task, and the renderer's lock is taken
                    // inside it, so the two locks nest in that order.
                    synchronized (owner.lock) {
                        Point point = AppUtils.getViewLocation(owner.surfaceView);
                        CandyViewController view = owner;
                        BroadcastController session = view.controller;
                        SwipeMove swipe = session.colorPalette;
                        int x = point.x;
                        int y = point.y;
                        // The view's place on screen is kept in firstIndex and secondIndex of the
                        // SwipeMove.
                        swipe.firstIndex = x;
                        swipe.secondIndex = y;
                        boolean notSecondary = !session.isSecondary;
                        int offsetFlag = view.offset != 0 ? 1 : 0;
                        CanvasRenderer renderer = view.renderer;
                        if (renderer != null) {
                            // Pending renderer work is cleared only when the view's offset is
                            // zero; a nonzero offset keeps it.
                            if (offsetFlag == 0) {
                                renderer.clearPending();
                            }
                            CanvasRenderer current = view.renderer;
                            synchronized (current.lock) {
                                // The layout flag is true for the primary session and false for a
                                // secondary one. A secondary session also redraws its game board
                                // further down.
                                current.queue.layoutItems(notSecondary);
                            }
                            view.renderer.requestRedraw(null);
                        }
                        CandyViewController view1 = owner;
                        CanvasRenderer current = view1.renderer;
                        if (current != null) {
                            current.attachSurface(view1.surface);
                        }
                        BroadcastController session1 = owner.controller;
                        if (session1.isSecondary) {
                            session1.gameBoard.redraw();
                        }
                        owner.getClass();
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.logger.e(e, true);
                    return;
                }
            default:
                try {
                    synchronized (owner.lock) {
                        SurfaceView surfaceView = owner.surfaceView;
                        // A null surface view skips the z-order call, but refreshSurfaceView still
                        // runs.
                        if (surfaceView != null) {
                            surfaceView.setZOrderMediaOverlay(true);
                        }
                        owner.refreshSurfaceView();
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.logger.e(e, true);
                    return;
                }
        }
    }
}
