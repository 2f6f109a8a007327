/*
 * Slides a view by translation to a given point over 600 ms, then hides it and marks the shared
 * flight state as arrived. Other code can poll state.arrived to learn that the flight is done.
 * Callers hand it to a handler or a view to run.
 */
package anim;

import android.graphics.Point;
import android.view.View;

import app.galrovex.GalroVexController;
import effect.GiftEffect;
import gift.FlightState;

/** A gift's diamond flies from where it was shown to the diamond count, then goes (BroadcastController kind 6). */
public final class DiamondFlyTask implements Runnable {
    public final GalroVexController panel;
    public final View view;
    public final GiftEffect effect;
    public final Point end;
    public final FlightState state;

    public DiamondFlyTask(GalroVexController panel, View view, GiftEffect effect, Point end, FlightState state) {
        this.panel = panel;
        this.view = view;
        this.effect = effect;
        this.end = end;
        this.state = state;
    }

    @Override
    public void run() {
        // Translation is an offset from the view's laid-out position, so end must be in those
        // offsets, not screen coordinates. The end action only runs when the animation ends
        // normally, so a cancelled flight leaves the view visible and arrived false.
        view.animate().translationX(end.x).translationY(end.y).setDuration(600L).withEndAction(() -> {
            view.setVisibility(View.GONE);
            state.arrived = true;
        }).start();
    }
}
