// Stand-in for the confetti library's generator interface (ConfettoGenerator) under a renamed
// name: it makes each new particle, a confetto of the served library.
package app.particle;

import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.Confetto;

import java.util.Random;

public interface AnimationCallback extends ConfettoGenerator {
    Particle createParticle(Random random);

    @Override
    default Confetto generateConfetto(Random random) {
        return (Confetto) createParticle(random);
    }
}
