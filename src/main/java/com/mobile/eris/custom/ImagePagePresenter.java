package com.mobile.eris.custom;

import android.content.DialogInterface;
import android.webkit.WebViewClient;

import java.util.List;

import app.util.CrashReporter;

/**
 * The OK button of an InputDialog: the entered value goes to the dialog's callback with its type
 * and options, and the dialog closes. Kind 0 (no dialog) is the WebViewClient of the help page: its links open in
 * the same WebView.
 */
public final class ImagePagePresenter extends WebViewClient implements DialogInterface.OnClickListener {
    public final InputDialog dialog;
    public final String type;
    public final ActionListener callback;
    public final List options;
    public final int kind;

    public ImagePagePresenter(InputDialog dialog, String type, ActionListener callback, List options, int kind) {
        this.dialog = dialog;
        this.type = type;
        this.callback = callback;
        this.options = options;
        this.kind = kind;
    }

    public ImagePagePresenter(int kind) {
        this(null, null, null, null, kind);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        try {
            this.callback.onInputConfirmed(this.dialog, this.type, this.dialog.getEnteredValue(), this.options);
            dialogInterface.dismiss();
        } catch (Throwable th) {
            CrashReporter.instance.reportSafely(th, true);
        }
    }
}
