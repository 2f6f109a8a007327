/*
 * Reacts to layout changes on the view it is registered with, and acts according to the type fixed
 * at construction. Type 0 casts the held object to RevealPopup and runs its reveal animation. Any
 * other type casts it to ConferenceManager and updates its microphone pulsator.
 */
package app.ui;

import android.view.View;

import app.broadcast.conference.ConferenceManager;
import app.util.CrashReporter;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int type;
    public final Object object;

    public LayoutChangeListener(Object object, int type)
    {
        this.type = type;
        this.object = object;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        switch (this.type) {
            case 0:
            {
                // A failed reveal is reported here and not rethrown, so the layout callback
                // returns normally.
                try {
                    RevealPopup.animateReveal((RevealPopup) this.object);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
            // Any type other than 0 requires the held object to be a ConferenceManager, otherwise
            // the cast fails.
            default: {
                ((ConferenceManager)this.object).updateMicrophonePulsator();
                break;
            }
        }
    }

}
