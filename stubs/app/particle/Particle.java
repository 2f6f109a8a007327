// Stand-in for the confetti library's particle under a renamed name (one confetto the animation
// moves and draws); CandyBoardAnimator hands them out as its generator.
package app.particle;

import android.graphics.Canvas;

public abstract class Particle {
    public float x, y;

    public abstract void draw(Canvas canvas);
}
