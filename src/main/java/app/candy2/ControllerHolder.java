/*
 * Holds the activity, view factory and root view shared by a broadcast's candy game, and creates
 * its two BroadcastControllers on demand: a preview (secondary) one and a main one. Each getter
 * uses double-checked locking on the one shared lock. Because the fields are volatile, a thread
 * that sees a non-null value also sees a fully built controller, and each controller is created at
 * most once.
 */
package app.candy2;

import android.view.View;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.broadcast.game.GameBroadcastController;

public final class ControllerHolder {

    public Object lock;
    public GameBroadcastController viewFactory;
    public View rootView;
    public LiveVideoBroadcastActivity activity;
    public boolean flag;
    public volatile BroadcastController previewController;
    public volatile BroadcastController mainController;

    public ControllerHolder(LiveVideoBroadcastActivity activity, GameBroadcastController viewFactory) {
        this.lock = new Object();
        this.activity = activity;
        this.viewFactory = viewFactory;
    }

    public final BroadcastController getPreviewController() {
        if (this.previewController == null) {
            synchronized (this.lock) {
                if (this.previewController == null) {
                    this.previewController = new BroadcastController(this, true, this.activity);
                }
            }
        }
        return this.previewController;
    }

    public final BroadcastController getMainController() {
        if (this.mainController == null) {
            synchronized (this.lock) {
                if (this.mainController == null) {
                    this.mainController = new BroadcastController(this, false, this.activity);
                }
            }
        }
        return this.mainController;
    }
}
