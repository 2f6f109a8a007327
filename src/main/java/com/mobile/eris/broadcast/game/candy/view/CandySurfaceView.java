package com.mobile.eris.broadcast.game.candy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.candy2.BroadcastController;
import app.util.CrashReporter;

/**
 * The surface the candy board is drawn on (the layouts' candySurfaceView). Its surface goes to the
 * session's view controller when it is made or changes, which starts the render thread, and the
 * renderer is let go when it is destroyed.
 */
public final class CandySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public BroadcastController candyHandler;

    public CandySurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CandySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** The board gets its size now: the player's dialog is sized from it before the surface is made. */
    public void setCandyHandler(BroadcastController handler) {
        this.candyHandler = handler;
        handler.presenter.updateLayout();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (candyHandler != null) candyHandler.presenter.attachSurface(this);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (candyHandler != null) candyHandler.presenter.release();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
