/*
 * Forwards a click to the crop view as an action code: mode 0 sends 4 and any other mode sends 1.
 * Any exception from the crop view goes to the global error handler instead of propagating.
 */
package com.mobile.eris.activity;

import android.view.View;

import com.mobile.eris.img.crop.CropImageView;

import app.util.AppGlobals.ErrorHandler;

public final class CropRotateClickListener implements View.OnClickListener {

    /**
     * Set once in the constructor; every click acts on this same view.
     */
    public final CropImageView cropView;
    public final int mode;

    public CropRotateClickListener(CropImageView cropView, int mode) {
        this.mode = mode;
        this.cropView = cropView;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0 -> applyActionFour(this.cropView);
            default -> applyActionOne(this.cropView);
        }
    }

    private static void applyActionFour(CropImageView cropView) {
        try {
            cropView.applyAction(4);
        } catch (Exception ex) {
            ErrorHandler.instance.handleError(ex, true);
        }
    }

    private static void applyActionOne(CropImageView cropView) {
        try {
            cropView.applyAction(1);
        } catch (Exception ex) {
            ErrorHandler.instance.handleError(ex, true);
        }
    }
}
