package app.broadcast;

import android.view.View;
import android.widget.Spinner;

/** A tap on the spinner's wrapper or button opens the spinner. */
public final class SpinnerClickListener implements View.OnClickListener {
    public final Spinner spinner;
    public final int kind;

    public SpinnerClickListener(Spinner spinner, int kind) {
        this.spinner = spinner;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        spinner.performClick();
    }
}
