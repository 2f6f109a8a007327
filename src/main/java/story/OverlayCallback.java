/*
 * When run, only makes layer visible, so running it again changes nothing further.
 */
package story;

import android.view.View;
import android.view.ViewGroup;

import app.util.StoryElementCodec;

/**
 * Shows a story's element layer once its elements are in place.
 */
public final class OverlayCallback implements Runnable {
    public final StoryElementCodec container;
    public final ViewGroup layer;
    public final Object extra;

    public OverlayCallback(StoryElementCodec container, ViewGroup layer, Object extra) {
        this.container = container;
        this.layer = layer;
        this.extra = extra;
    }

    @Override
    public void run() {
        layer.setVisibility(View.VISIBLE);
    }
}
