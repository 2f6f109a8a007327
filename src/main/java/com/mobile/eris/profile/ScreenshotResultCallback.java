/*
 * Async callback whose mode picks one of three separate result handlers; source and target are
 * cast to the types each mode expects. In mode 0 it receives a screenshot bitmap and shows
 * ProfileReporter's preview dialog, or a toast on the live broadcast activity on failure. In mode
 * 1 it refreshes two diamond amount labels of an AccountFragment. Any other mode passes string
 * results to UserPhotosFragment.showAvatarDialog.
 */
package com.mobile.eris.profile;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.base2.AsyncCallback;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.AbuseTypeCallback;

public final class ScreenshotResultCallback implements AsyncCallback {
    public final int mode;
    /**
     * An AbuseTypeCallback in mode 0, an AccountFragment in mode 1, otherwise a
     * UserPhotosFragment.
     */
    public final Object source;
    /**
     * A LiveVideoBroadcastActivity for mode 0 failures, a root View in mode 1, otherwise an
     * ImageView.
     */
    public final KeyEvent.Callback target;

    public ScreenshotResultCallback(Object s, KeyEvent.Callback t, int m) {
        this.mode = m;
        this.source = s;
        this.target = t;
    }

    @Override
    public final void onSuccesfull(Object... params) {
        switch (this.mode) {
            case 0:
                try {
                    Bitmap result = (Bitmap) params[0];
                    // A null bitmap shows nothing.
                    if (result != null) {
                        ProfileReporter reporter = (ProfileReporter) ((AbuseTypeCallback) this.source).reporter;
                        // The same reporter serves as both the dialog source and the object passed
                        // on to the send action.
                        ProfileReporter.showScreenshotDialog(reporter, reporter, result);
                    }
                } catch (Exception ex) {
                    ErrorLogger.instance.reportSafely(ex, true);
                }
                return;
            case 1:
                try {
                    AccountFragment fragment = (AccountFragment) this.source;
                    View rootView = (View) this.target;
                    // One label is found in the passed root view and the other in the fragment's
                    // own rootView; both get the same formatted amount.
                    TextView diamondDAmount = (TextView) rootView.findViewById(R.id.account_diamond_d_amount);
                    diamondDAmount.setText(AppUtils.getString(R.string.account_amount_diamond, fragment.getDiamondAmount()));
                    TextView diamondAmount = (TextView) fragment.rootView.findViewById(R.id.account_diamond_amount);
                    diamondAmount.setText(AppUtils.getString(R.string.account_amount_diamond, fragment.getDiamondAmount()));
                } catch (Exception ex2) {
                    ErrorLogger.instance.reportSafely(ex2, true);
                }
                return;
            default:
                try {
                    // The params array itself is cast, so the caller must pass a String[]. A
                    // varargs call with separate strings builds an Object[], and the cast throws.
                    UserPhotosFragment.showAvatarDialog((UserPhotosFragment) this.source, (ImageView) this.target, (String[]) params);
                } catch (Exception ex22) {
                    ErrorLogger.instance.reportSafely(ex22, true);
                }
                return;
        }
    }

    @Override
    public final void onFailed(Object... params) {
        switch (this.mode) {
            case 0:
                try {
                    ((LiveVideoBroadcastActivity) this.target).showToast("Screenshot failed");
                } catch (Exception ex) {
                    ErrorLogger.instance.reportSafely(ex, true);
                }
                return;
            // Failures in modes other than 0 are ignored.
            default:
                return;
        }
    }

    private void reportSuccess(Object... params) {
    }

    private void reportFailure(Object... params) {
    }
}
