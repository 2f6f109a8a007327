package app.story;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

import app.base2.Callback2;
import app.telbelor.edit.StoryUploader;
import app.util.CrashReporter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A task that runs later with up to four values; kind picks the task. Kind 0 places the story
 * settings dialog by its anchor once the dialog's view is laid out; kind 1 writes a story video
 * from the video cache to a file and hands the file on.
 */
public final class PositionRunnable implements Runnable {

    public final Object owner;
    public final Object contentView;
    public final Object animatedLayout;
    public final Object parentLayout;
    public final Object payload;
    public final int kind;

    public PositionRunnable(Object owner, Object contentView, Object animatedLayout, Object parentLayout, Object payload, int kind) {
        this.owner = owner;
        this.contentView = contentView;
        this.animatedLayout = animatedLayout;
        this.parentLayout = parentLayout;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                try {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) contentView;
                    ((StoryShareDialog) owner).positionDialog((View) animatedLayout, (View) parentLayout, params, true);
                    ((Window) payload).setAttributes(params);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 1:
                File file = (File) parentLayout;
                try {
                    CacheDataSource source = new CacheDataSource.Factory().setCache(StoryUploader.getCache()).createDataSource();
                    source.open(new DataSpec.Builder().setUri("cache://" + animatedLayout).setKey((String) animatedLayout).build());
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = source.read(buffer, 0, buffer.length)) > 0; ) out.write(buffer, 0, n);
                    } finally {
                        source.close();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                ((Callback2) payload).onSuccesfull(file);
                return;
            default:
        }
    }
}
