// Stand-in for the confetti library's source (ConfettiSource) under a renamed name: the point or
// line the confetti start from; hands on to the served com.github.jinatonic.confetti.
package confetti;

import com.github.jinatonic.confetti.ConfettiSource;

public class EmitterArea extends ConfettiSource {
    public EmitterArea(int x0, int y0, int x1, int y1) {
        super(x0, y0, x1, y1);
    }
}
