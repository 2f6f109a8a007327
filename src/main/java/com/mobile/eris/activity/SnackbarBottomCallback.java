/*
 * Pins the owner's snackbar to the bottom of its parent once it is shown, by setting gravity
 * BOTTOM on its layout params when they are coordinator or frame layout params.
 */
package com.mobile.eris.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import app.util.CrashReporter;

public final class SnackbarBottomCallback extends BaseTransientBottomBar.BaseCallback
{
    public final BaseActivity owner;

    public SnackbarBottomCallback(BaseActivity owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void onShown(Object transientBottomBar)
    {
        // The cast is outside the try, so a bar that is not a Snackbar throws. The layout change
        // itself uses owner.snackbar, not this argument.
        final Snackbar snackbar = (Snackbar)transientBottomBar;

        try
        {
            View view = owner.snackbar.getView();
            ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();

            if(viewLayoutParams instanceof CoordinatorLayout.LayoutParams)
                ((CoordinatorLayout.LayoutParams)viewLayoutParams).gravity = Gravity.BOTTOM;

            else if(viewLayoutParams instanceof FrameLayout.LayoutParams)
                ((FrameLayout.LayoutParams)viewLayoutParams).gravity = Gravity.BOTTOM;

            // The params are set back on the view so the changed gravity is applied; params of
            // other types are set back unchanged.
            view.setLayoutParams(viewLayoutParams);
        }

        //çökme
        catch(Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
