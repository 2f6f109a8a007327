// Stand-in for the banner library's removal task (r2.a_2) under the name the code gives it (popup.PopupDismissTask).
package popup;

import android.view.ViewGroup;

public class PopupDismissTask implements Runnable {
    private final PopupView view;

    /** @param kind the task the callers mean (1: take the banner off the screen); no other kind is used */
    public PopupDismissTask(PopupView view, int kind) {
        this.view = view;
    }

    @Override
    public void run() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
