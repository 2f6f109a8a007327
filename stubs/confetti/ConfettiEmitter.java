// Stand-in for the confetti library's ConfettiManager under a renamed name: it extends the served
// com.github.jinatonic.confetti.ConfettiManager. The settings its callers assign as fields are in
// the library's inner units (per millisecond, accelerations per millisecond squared) and go to it
// on start(); the listener hears once when the last confetto is gone.
package confetti;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettiView;
import com.github.jinatonic.confetti.ConfettoGenerator;

import app.base2.Callback2;

public class ConfettiEmitter extends ConfettiManager {
    public final ConfettiView view;
    /** How long each confetto lives (-1: until it leaves the bounds). */
    public long startDelay = -1;
    public Rect bounds;
    /** The fade-out over a confetto's life, or none. */
    public Interpolator interpolator;
    public int initialRotation, initialRotationDeviation;
    public float rotationSpeed, rotationSpeedDeviation;
    public float rotationAcceleration, rotationAccelerationDeviation;
    public float accelerationX, accelerationXDeviation, accelerationY, accelerationYDeviation;
    /** The confetti there at the start, and how long more are emitted. */
    public int count;
    public long lifespan;
    public Callback2 listener;

    public ConfettiEmitter(Context context, ConfettoGenerator generator, ConfettiSource area, ViewGroup parent) {
        this(generator, area, parent, ConfettiView.newInstance(context));
    }

    private ConfettiEmitter(ConfettoGenerator generator, ConfettiSource area, ViewGroup parent, ConfettiView view) {
        super(generator, area, parent, view);
        this.view = view;
    }

    /** The horizontal velocity and its deviation, in pixels a second. */
    public void setStartVelocity(float velocity, float deviation) {
        setVelocityX(velocity, deviation);
    }

    /** The vertical velocity and its deviation, in pixels a second. */
    public void setEndVelocity(float velocity, float deviation) {
        setVelocityY(velocity, deviation);
    }

    /** The rotational velocity, in degrees a second, that the rotation's acceleration stops at. */
    public void setRotationRange(float velocity) {
        setTargetRotationalVelocity(velocity);
    }

    public void start() {
        setTTL(startDelay);
        if (bounds != null) setBound(bounds);
        if (interpolator != null) enableFadeOut(interpolator);
        setInitialRotation(initialRotation, initialRotationDeviation);
        setRotationalVelocity(rotationSpeed * 1000f, rotationSpeedDeviation * 1000f);
        setRotationalAcceleration(rotationAcceleration * 1e6f, rotationAccelerationDeviation * 1e6f);
        setAccelerationX(accelerationX * 1e6f, accelerationXDeviation * 1e6f);
        setAccelerationY(accelerationY * 1e6f, accelerationYDeviation * 1e6f);
        setNumInitialCount(count);
        setEmissionDuration(lifespan);
        if (listener != null) {
            setConfettiAnimationListener(new ConfettiAnimationListenerAdapter() {
                boolean ended;

                @Override
                public void onAnimationEnd(ConfettiManager manager) {
                    // the library tells the end again when its view leaves the window
                    if (!ended) {
                        ended = true;
                        listener.onSuccesfull();
                    }
                }
            });
        }
        animate();
    }
}
