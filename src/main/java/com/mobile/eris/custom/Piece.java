/*
 * Opens the date picker fragment when the finger lifts off the view, and consumes the touch either
 * way.
 */
package com.mobile.eris.custom;

import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.base2.DatePickerFragment;
import app.util.CrashReporter;

/**
 * Shows the date picker of a "date_" TextWithLabel when the finger lifts; every touch is used.
 */
public final class Piece implements View.OnTouchListener {
    public final DatePickerFragment picker;

    public Piece(DatePickerFragment picker) {
        this.picker = picker;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            // The isAdded check keeps a second lift from showing the picker again while it is
            // already shown.
            if (event.getAction() == MotionEvent.ACTION_UP && !this.picker.isAdded()) {
                // The view's context must be a FragmentActivity; a failed cast is reported below,
                // not thrown.
                this.picker.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), "date_picker");
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        // Returning true consumes every event, so the view's own touch handling never runs.
        return true;
    }
}
