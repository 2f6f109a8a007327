/*
 * Touch listener whose behaviour is fixed by the mode given at construction. Mode 0 consumes every
 * touch. Any other mode tags the view with "clicked" on press and lets the event continue.
 */
package com.mobile.eris.profile;

import android.view.MotionEvent;
import android.view.View;

public final class ClickTagTouchListener implements View.OnTouchListener {
    public final int mode;

    public ClickTagTouchListener(int m) {
        this.mode = m;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.mode) {
            case 0:
                return true;
            default:
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                v.setTag("clicked");
                return false;
        }
    }
}
