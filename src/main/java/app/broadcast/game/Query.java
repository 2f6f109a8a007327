package app.broadcast.game;

import android.view.View;
import android.view.ViewGroup;

import app.base2.AsyncCallback;
import app.util.CrashReporter;

/**
 * A step of the game panel's views on the main thread: kind 0 takes a view off its group, kind 1
 * shows a player's new view; the callback then hears of it.
 */
public final class Query implements Runnable {
    public final int kind;
    public final ViewGroup group;
    public final View view;
    public final Object owner;
    public final AsyncCallback callback;

    public Query(ViewGroup group, int kind, View view, AsyncCallback callback) {
        this.kind = kind;
        this.group = group;
        this.view = view;
        this.owner = null;
        this.callback = callback;
    }

    public Query(int kind, View view, Object owner, AsyncCallback callback) {
        this.kind = kind;
        this.group = null;
        this.view = view;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            if (kind == 0) {
                group.removeView(view);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            if (callback != null) {
                callback.onSuccesfull(view);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
