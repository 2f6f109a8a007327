package app.story;

import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.eris.model.ChatRecord;

/**
 * Holds the views and the model of one list item
 */

public final class StoryItemHolder {

    public TextView titleView;

    public TextView subtitleView;

    public ChatRecord model;

    public ImageView iconView;

    /**
     * Every field starts null. The constructor assigns nothing.
     */
    public StoryItemHolder() {
    }
}
