package com.mobile.eris.activity;

import android.view.View;
import android.widget.TextView;

import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CrashReporter;

/**
 * The send button under the comment list: the typed comment goes out as request 69
 * (comment_save) of the comment screen, and the field is emptied. An empty comment sends
 * nothing.
 */
public final class CommentSendListener implements View.OnClickListener {
    public final CommentActivity activity;
    public final TextView commentView;
    public final int kind;

    public CommentSendListener(CommentActivity activity, TextView commentView, int kind) {
        this.activity = activity;
        this.commentView = commentView;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        try {
            if (!AppUtils.isEmptyText(this.commentView.getText())) {
                // '&' would end the value in the query: the request runner turns '^' back into it.
                String comment = this.commentView.getText().toString().trim().replace('&', '^');
                ((ImageLoader) MainActivity.services.imageLoader).execute(this.activity, 69, true, comment);
                this.activity.hideKeyboard(this.commentView);
                this.commentView.setText(null);
            }
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }
}
