// Stand-in for the app's listener of a confetti effect's end (missing): it tells the app's
// callback once when the last confetto is gone. The served confetti library's ConfettiManager
// tells its listener the end again when its view leaves the window, which it lacks a guard for.
package confetti;

import com.github.jinatonic.confetti.ConfettiManager;

import app.base2.AsyncCallback;

public class ConfettiEndListener extends ConfettiManager.ConfettiAnimationListenerAdapter {
    private final AsyncCallback listener;
    private boolean ended;

    public ConfettiEndListener(AsyncCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationEnd(ConfettiManager manager) {
        // the library tells the end again when its view leaves the window
        if (!ended) {
            ended = true;
            listener.onSuccesfull();
        }
    }
}
