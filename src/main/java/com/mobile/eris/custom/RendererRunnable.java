/*
 * Initializes a CustomSurfaceViewRenderer with an EGL context, a renderer-events callback and a GL
 * drawer captured at construction, so the call can be posted to run elsewhere. Any exception from
 * initialization is reported and swallowed.
 */
package com.mobile.eris.custom;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;

import app.util.CrashReporter;

public final class RendererRunnable implements Runnable {

    public final CustomSurfaceViewRenderer renderer;
    public final RendererCommon.GlDrawer drawer;
    public final EglBase.Context eglContext;
    public final RendererCommon.RendererEvents events;

    public RendererRunnable(CustomSurfaceViewRenderer r,
                                  EglBase.Context eContext,
                                  RendererCommon.RendererEvents rEvents,
                                  RendererCommon.GlDrawer gDrawer) {
        renderer = r;
        eglContext = eContext;
        events = rEvents;
        drawer = gDrawer;
    }

    @Override
    public final void run() {
        try {
            CustomSurfaceViewRenderer renderer = this.renderer;
            int i = CustomSurfaceViewRenderer.DEFAULT_MODE;
            // A failure here never reaches whoever posted the runnable, so the renderer can stay
            // uninitialized without the caller knowing.
            renderer.initInternal(eglContext, events, drawer);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
