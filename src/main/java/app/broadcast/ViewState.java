package app.broadcast;

import android.view.View;
import android.view.ViewGroup;

import com.mobile.eris.model.Participant;

import app.util.CallbackTask;

/**
 * Mutable state for one participant view. Flags start false and references start null.
 */
public final class ViewState
{
    public View rootView;
    public Participant model;
    public boolean expanded;
    public boolean selected;
    public CallbackTask listener;
    public boolean visible;
    public ViewGroup container;
    public boolean checked;
    /** The joiner's sound plays here (the joiner menu's sound item). */
    public boolean soundOn = true;
}
