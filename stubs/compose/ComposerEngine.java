// Stand-in for a video composer's engine (a video library that is not served; encoding video is a
// device here, not rebuilt): the output is the input video, unchanged; size, filter, bitrate,
// rotation, speed and flips are taken but not applied.
package compose;

import android.opengl.EGLContext;
import android.util.Size;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class ComposerEngine {
    public final Object callback;
    public Object progressListener;

    public ComposerEngine(Object callback) {
        this.callback = callback;
    }

    public void compose(VideoComposer.Source source, String destination, Size outputResolution, Object filter,
                        int bitrate, int rotation, Size inputSize, float timeScale, boolean flipVertical,
                        boolean flipHorizontal, EGLContext eglContext) throws Exception {
        try (FileInputStream in = new FileInputStream((FileDescriptor) source.value);
             FileOutputStream out = new FileOutputStream(destination)) {
            in.getChannel().transferTo(0, Long.MAX_VALUE, out.getChannel());
        }
    }
}
