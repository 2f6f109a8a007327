package app.grid;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.broadcast.BroadcastPanel;

/** A grid of square thumbnails (itemWidth x itemHeight, at least minItemSize) and the picked one. */
public final class ThumbnailGrid {
    public Object lock;
    public Object selected;
    public LiveVideoBroadcastActivity activity;
    public BroadcastPanel panel;
    public int itemWidth;
    public int itemHeight;
    public int minItemSize;
}
