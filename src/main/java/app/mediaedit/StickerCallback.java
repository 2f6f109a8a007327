package app.mediaedit;

import android.view.View;

import app.drawing.SelectionListener;
import app.util.StoryElementCodec;

/**
 * Selection of a sticker that a story's elements put on its picture (mode: 0 location, 1 text,
 * 2 emoji, 3 GIF): a selected sticker comes to the front of the others.
 */
public final class StickerCallback implements SelectionListener {
    public final StoryElementCodec codec;
    public final int mode;

    public StickerCallback(StoryElementCodec codec, int mode) {
        this.codec = codec;
        this.mode = mode;
    }

    @Override
    public void onSelectionChanged(View originView, boolean selected) {
        if (selected && originView != null) {
            originView.bringToFront();
        }
    }
}
