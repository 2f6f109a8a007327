package com.mobile.eris.custom;

import android.view.View;

import java.util.List;

/**
 * Receives what was entered or chosen in an InputDialog: the dialog's type, the value and the
 * options; returns whether the input was accepted.
 */
public interface ActionListener {
    boolean onInputConfirmed(View view, String type, String value, List options);
}
