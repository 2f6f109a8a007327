/*
 * Wraps a WebRTC texture view renderer so that setup always happens on the main thread, under
 * renderLock, and at most once until released. Either init override goes through initOnUiThread,
 * which runs initInternal directly or posts a RendererRunnable; initInternal clears any EGL
 * surface on the texture and then initializes the base renderer. release clears the surface and
 * releases the base under the same lock, resetting initialized. When the view is hosted in
 * LiveVideoBroadcastActivity, onMeasure also keeps surfaceSize, the aspect ratio and the active
 * session's sink in step with the measured width.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.conference.ConferenceRegistry;
import app.security.SecurityUtilsKt;
import app.util.CrashReporter;
import app.video2.AudioTrackInfo;
import app.video2.VideoCallSession;

import org.webrtc.EglBase;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.TextureViewRenderer;

/**
 * A texture view renderer that runs its initialization on the UI thread and guards
 * initialization and release with a shared lock.
 */

public class CustomSurfaceViewRenderer extends TextureViewRenderer {
    /**
     * Set only after the base init returns and cleared after the base release. init reads it
     * without the lock as a quick check, and initInternal reads it again under renderLock.
     */
    public boolean initialized;

    public static final int DEFAULT_MODE = 0;

    /**
     * Guards initialized together with base init and release. Java monitors are reentrant, so
     * release can hold this lock while releaseInternal takes it again.
     */
    public final Object renderLock = new Object();
    public Point surfaceSize;

    public CustomSurfaceViewRenderer(Context context) {
        super(context);
    }

    public CustomSurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void init(EglBase.Context context, RendererCommon.RendererEvents rendererEvents) {
        if (!initialized) {
            this.initOnUiThread(context, rendererEvents, null);
        }
    }

    /**
     * configAttributes is not passed on, because initInternal always uses EglBase.CONFIG_PLAIN.
     */
    @Override
    public final void init(EglBase.Context context,
                     RendererCommon.RendererEvents rendererEvents, int[] configAttributes,
                     RendererCommon.GlDrawer drawer) {
        if (!initialized) {
            this.initOnUiThread(context, rendererEvents, drawer);
        }
    }

    /**
     * Synchronized on the view itself, not on renderLock. Clears the EGL surface only when the
     * proxy surface exists and is valid, the view has a parent, and a SurfaceTexture is present;
     * any error is reported, not thrown.
     */
    public final synchronized void releaseSurfaceTexture() {
        try {
            Surface surface = getProxySurface();
            if (surface != null) {
                if (surface.isValid()) {
                    if (getParent() != null) {
                        SurfaceTexture surfaceTexture = getSurfaceTexture();
                        if(surfaceTexture != null) {
                            SecurityUtilsKt.clearEglSurface(surfaceTexture);
                        }
                    }
                }
            }
        }catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void initOnUiThread(EglBase.Context context, RendererCommon.RendererEvents rendererEvents,
            RendererCommon.GlDrawer drawer) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                this.initInternal(context, rendererEvents, drawer);
            } else {
                // Off the main thread, a RendererRunnable holding the same arguments is posted to
                // the view's queue, and this method returns before it runs.
                post(new RendererRunnable(this, context, rendererEvents, drawer));
            }
        }catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void initInternal(EglBase.Context context, RendererCommon.RendererEvents rendererEvents,
            RendererCommon.GlDrawer drawer) {
        synchronized (renderLock) {
            if (!initialized) {
                // Any EGL surface left on the texture is cleared before the base renderer is
                // initialized.
                releaseSurfaceTexture();

                if (drawer == null) {
                    drawer = new GlRectDrawer();
                }
                drawer.setSurfaceViewRenderer(this);
                super.init(context, rendererEvents, EglBase.CONFIG_PLAIN, drawer);
                // Set last, so a base init that throws leaves it false and a later init can try
                // again.
                initialized = true;
            }
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public final void releaseInternal() {
        try {
            synchronized (renderLock) {
                super.release();
                initialized = false;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // When the broadcast screen accepts the measured width, store the size, refresh the
            // aspect ratio and re-attach the active session's sink if it renders into this view
            Context context = getContext();

            if (context instanceof LiveVideoBroadcastActivity) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);

                if (((LiveVideoBroadcastActivity) context).broadcastController
                        .shouldShowRenderer(this, width)) {

                    // The Point is reused across measures and updated in place.
                    if (surfaceSize == null) {
                        surfaceSize = new Point(width, height);
                    } else {
                        surfaceSize.x = width;
                        surfaceSize.y = height;
                    }

                    updateAspectRatio(surfaceSize);

                    AudioTrackInfo audioTrackInfo = ConferenceRegistry.getInstance().getActiveTrack();
                    // The active track is cast to VideoCallSession, so any other kind of track
                    // throws and the error is reported. The sink is reattached only when this view
                    // is that session's renderer.
                    if (audioTrackInfo != null &&
                            ((VideoCallSession) audioTrackInfo).getVideoProcessor().getSink() != null &&
                            ((VideoCallSession) audioTrackInfo).renderer != null &&
                            ((VideoCallSession) audioTrackInfo).renderer.equals(this)) {
                        ((VideoCallSession) audioTrackInfo).getVideoProcessor().getSink().attach(this);
                    }
                } else if (!isStreaming()){
                    // When the controller rejects the width and nothing is streaming, the crop
                    // ratio is reset to 0.
                    super.setCropRatio(0);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public final void release() {
        try {
            synchronized (renderLock) {
                releaseSurfaceTexture();
                releaseInternal();
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    @Override
    public void setStreaming(boolean streaming) {
        super.setStreaming(streaming);
    }


    @Override
    public void setZOrderMediaOverlay(boolean zOrderMediaOverlay) {
        super.setZOrderMediaOverlay(zOrderMediaOverlay);
    }
}
