package app.story;

import android.view.View;
import android.widget.CheckBox;

/**
 * A click on the row around an audience box acts as a click on the box.
 */
public final class WrapperClickListener implements View.OnClickListener {
    public final CheckBox checkBox;
    public final int mode;

    public WrapperClickListener(CheckBox checkBox, int mode) {
        this.checkBox = checkBox;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        checkBox.performClick();
    }
}
