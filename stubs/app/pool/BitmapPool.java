// Stand-in for the confetti library's generator interface (ConfettoGenerator) under a renamed
// name: a set of bitmaps one of which is drawn at random (app.ui.ActionDispatcher over a list of
// them), as a confetto of the served library.
package app.pool;

import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.Confetto;

import java.util.Random;

public interface BitmapPool extends ConfettoGenerator {
    PooledBitmap pickRandom(Random random);

    @Override
    default Confetto generateConfetto(Random random) {
        return pickRandom(random);
    }
}
