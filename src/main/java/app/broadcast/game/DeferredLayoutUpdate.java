/*
 * Runnable that holds the arguments of one text animation so it can be posted to another thread.
 * When run, it passes the container, text, point and both offsets unchanged to the animator's
 * showTextAnimationOnUi. All values are fixed at construction.
 */
package app.broadcast.game;

import android.graphics.Point;
import android.view.ViewGroup;

public final class DeferredLayoutUpdate implements Runnable {

    public final ViewGroup container;
    public final String text;
    public final Point point;
    public final int xOffset;
    public final int yOffset;
    public final BroadcastGameAnimator host;

    public DeferredLayoutUpdate(BroadcastGameAnimator animator, ViewGroup target, String text, Point point, int xOffset, int yOffset) {
        this.host = animator;
        this.container = target;
        this.text = text;
        this.point = point;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
    }

    @Override
    public void run() {
        Point point1 = this.point;
        int x1 = xOffset;
        int y1 = yOffset;
        host.showTextAnimationOnUi(container, text, point1, x1, y1);
    }
}
