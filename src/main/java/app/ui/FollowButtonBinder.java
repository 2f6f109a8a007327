/*
 * Updates a follow toggle button once an action completes. Mode 0 marks the button as followed: it
 * tags it "following" and shows the unfollow text prefixed with "- ". Any other mode clears the
 * tag and shows the follow text prefixed with "+ ". Errors are logged rather than thrown.
 */
package app.ui;

import androidx.appcompat.widget.AppCompatButton;

import com.mobile.android.eris.R;

import app.chat.request.ActionCallback;
import app.call.ClickDispatcher;
import app.util.AppGlobals.ErrorLogger;
import app.util.AppUtils;

public final class FollowButtonBinder implements ActionCallback {

    public final int mode;
    public final ClickDispatcher holder;

    public FollowButtonBinder(ClickDispatcher holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void onComplete() {
        AppCompatButton button = (AppCompatButton) holder.target;
        switch (this.mode) {
            case 0:
                try {
                    button.setTag("following");
                    button.setText("- " + AppUtils.getString(R.string.relation_unfollow));
                } catch (Exception ex) {
                    ErrorLogger.instance.log(ex, true);
                }
                return;
            default:
                try {
                    // The null tag marks the not-followed state, as opposed to the "following" tag
                    // that mode 0 sets.
                    button.setTag(null);
                    button.setText("+ " + AppUtils.getString(R.string.relation_follow));
                } catch (Exception ex) {
                    ErrorLogger.instance.log(ex, true);
                }
        }
    }
}
