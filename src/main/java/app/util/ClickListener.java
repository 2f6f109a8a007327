package app.util;

import android.view.View;

/**
 * Takes the clicks on a panel so that they do not reach the views under it.
 */
public final class ClickListener implements View.OnClickListener {
    public final int kind;

    public ClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
    }
}
