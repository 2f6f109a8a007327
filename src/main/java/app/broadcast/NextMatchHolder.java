/*
 * Holds a stream participant, its view and its status together, with no behavior.
 */
package app.broadcast;

import android.view.View;

import com.mobile.eris.model.Participant;
import com.mobile.eris.model.StreamStatus;

public final class NextMatchHolder {

    public Participant stream;

    public View view;

    public StreamStatus info;
}
