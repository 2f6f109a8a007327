/*
 * Sends a comment when the send button is clicked. If the controller's activity is a
 * StoryActivity, the input field and a CallbackDispatcher built around this listener go to its
 * sendComment; any other activity gets no action. Exceptions are passed to the crash reporter.
 */
package app.story;

import android.view.View;
import android.widget.EditText;

import app.ui.CallbackDispatcher;
import app.util.CrashReporter;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.StoryActivity;

public final class CommentSendListener implements View.OnClickListener {
    public final EditText commentInput;
    public final StoryController presenter;

    public CommentSendListener(StoryController presenter, EditText searchText) {
        this.presenter = presenter;
        this.commentInput = searchText;
    }

    @Override
    public final void onClick(View view) {
        try {
            StoryController presenter = this.presenter;
            BaseActivity activity = presenter.activity;
            if (activity instanceof StoryActivity) {
                ((StoryActivity) activity).sendComment(this.commentInput, new CallbackDispatcher(this, 3));
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
