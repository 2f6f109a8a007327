package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

/** The row of a queue's waiting items. */
public final class QueueView extends LinearLayout {
    public QueueView(Context context) {
        super(context);
    }
}
