/*
 * Plain holder of public, mutable fields with no behaviour of its own: an activity, an edit field,
 * two layout bars, an active flag, an elapsed count, and callback and watcher references.
 */
package app.ui;

import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

public final class BroadcastViewState {
    public CallbackDispatcher callback;
    public InputWatcher controller;
    public EditText input;
    public LiveVideoBroadcastActivity activity;
    public boolean active;
    public RelativeLayout topBar;
    public RelativeLayout bottomBar;
    public int elapsed;
}
