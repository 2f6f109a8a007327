// Stand-in for a video composer (a video library that is not served; encoding video is a device
// here, not rebuilt): one compose job's settings, which app.call.UiTaskRunnable kind 5 runs.
package compose;

import android.opengl.EGLContext;
import android.util.Size;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VideoComposer {
    /** The input video: value is its FileDescriptor. */
    public static final class Source {
        public Object value;

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    /** The job's listener; owner.control is told when the job is done. */
    public static final class Listener {
        public Owner owner;
    }

    public static final class Owner {
        public Object control;
    }

    public ComposerEngine engine;
    public Object callback;
    public Source source;
    public String destination;
    public Object filter;
    public Size outputResolution;
    public float timeScale = 1f;
    public EGLContext eglContext;
    public int bitrate = -1;
    public boolean flipVertical;
    public boolean flipHorizontal;
    public Listener listener;
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    /** The job failed: its executor stops and the engine is let go. */
    public static void notifyFailed(VideoComposer composer) {
        composer.executor.shutdown();
        composer.engine = null;
    }
}
