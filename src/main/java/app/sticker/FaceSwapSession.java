package app.sticker;

import app.story.CheckBoxSyncListener;

/** A face swap of the camera stickers: the renderer it draws for, its worker and listener. */
public final class FaceSwapSession {
    public int type;
    public StickerRenderer renderer;
    public FaceSwapWorker worker;
    public CheckBoxSyncListener listener;
}
