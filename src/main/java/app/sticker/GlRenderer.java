package app.sticker;

import android.opengl.GLSurfaceView;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL thread the face effects render on: work posted or queued here runs on the next frame of
 * the (1 x 1 px) surface view, once its surface exists.
 */
public final class GlRenderer implements GLSurfaceView.Renderer {
    public GLSurfaceView surfaceView;
    public boolean started;
    public boolean ready;
    public boolean surfaceCreated;
    private final ConcurrentLinkedQueue<Runnable> pending = new ConcurrentLinkedQueue<>();

    /** Runs the work on the GL thread with the next frame. */
    public final void post(Runnable work) {
        pending.add(work);
    }

    public final void queueEvent(Runnable work) {
        if (surfaceView != null && surfaceCreated) {
            surfaceView.queueEvent(work);
        } else {
            pending.add(work);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        surfaceCreated = true;
        ready = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        Runnable work;
        while ((work = pending.poll()) != null) {
            work.run();
        }
    }
}
