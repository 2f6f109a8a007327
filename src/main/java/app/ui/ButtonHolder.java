/*
 * Public holder that pairs a RelativeLayout container with its AppCompatButton.
 */
package app.ui;

import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

public final class ButtonHolder {
    public RelativeLayout container;
    public AppCompatButton button;
}
