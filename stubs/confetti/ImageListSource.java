// Stand-in for a confetti generator under a renamed name: each confetto is one of the given
// pictures, picked at random (the served library's BitmapConfetto).
package confetti;

import android.graphics.Bitmap;

import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;

import java.util.List;
import java.util.Random;

public class ImageListSource implements ConfettoGenerator {
    private final List<? extends Bitmap> bitmaps;

    public ImageListSource(List<? extends Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    @Override
    public Confetto generateConfetto(Random random) {
        return new BitmapConfetto(bitmaps.get(random.nextInt(bitmaps.size())));
    }
}
