// Stand-in for the confetti library's confetto under a renamed name (one confetto the animation
// moves and draws); its particles are the served library's confetti (BitmapParticle).
package app.particle;

public interface Particle {
}
