package app.util;

import android.view.View;
import android.view.ViewGroup;

import com.mobile.eris.custom.CirclePulsator;

/**
 * A task posted to a view whose work depends on kind. Kind 0 (ViewHelper.showPulsator): the pulse,
 * now laid out in its parent, is centred on x, y, shown and started.
 */
public final class UiTask implements Runnable {
    public final Object owner;
    public final int x;
    public final int y;
    public final ViewGroup parent;
    public final int kind;

    public UiTask(Object owner, int x, int y, ViewGroup parent, int kind) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.parent = parent;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            switch (this.kind) {
                case 0:
                    CirclePulsator pulsator = (CirclePulsator) this.owner;
                    pulsator.setX(this.x - pulsator.getWidth() / 2f);
                    pulsator.setY(this.y - pulsator.getHeight() / 2f);
                    pulsator.setVisibility(View.VISIBLE);
                    pulsator.start();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
    }
}
