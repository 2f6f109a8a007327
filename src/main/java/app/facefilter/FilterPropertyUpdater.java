package app.facefilter;

import com.pixpark.gpupixel.GPUPixelSourceErra;

import app.util.CrashReporter;

/**
 * A slider of the filter dialog moved (ProgressBarListener 2): on the render thread, the filter's
 * property takes the new value.
 */
public final class FilterPropertyUpdater implements Runnable {
    public final FaceFilterPanel panel;
    public final int key;
    public final float value;

    public FilterPropertyUpdater(FaceFilterPanel panel, int key, float value) {
        this.panel = panel;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        try {
            GPUPixelSourceErra.get().setFilterProperty(panel.type.name(), key, value);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
