// Stand-in for the confetti library's generator interface under a renamed name: it makes each
// new particle.
package app.particle;

import java.util.Random;

public interface AnimationCallback {
    Particle createParticle(Random random);
}
