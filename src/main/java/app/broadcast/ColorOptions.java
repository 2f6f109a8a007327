package app.broadcast;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

/** A background and text colour pair and which of the offered pairs is picked. */
public final class ColorOptions {
    public String backgroundColor;
    public String textColor;
    public int selectedIndex;
    public LiveVideoBroadcastActivity activity;
    public TextStylePanel owner;
}
