package app.mediaedit;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.ui.DialogClickHandler;
import app.util.AppUtils;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.TelbeLorEditActivity;

/**
 * The media editor's panel for the element (text, sticker, GIF) the user selects on the picture:
 * its delete button asks, then removes the element (DialogClickHandler action 1). zoom grows or
 * shrinks an element on a pinch.
 */
public final class ZoomController {
    public TelbeLorEditActivity context;
    public TelbeLorEditActivity activity;
    public Drawable background;
    public View selected;

    public static void zoom(View view, boolean larger) {
        float scale = view.getScaleX() * (larger ? 1.05f : 0.95f);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /** The panel for a selected element, or null when the selection ends. */
    public View togglePanel(View view, boolean selected) {
        activity = context;
        if (!selected) {
            this.selected = null;
            return null;
        }
        this.selected = view;
        ImageView delete = new ImageView(context);
        delete.setImageResource(R.drawable.icon_close_red);
        delete.setBackground(background);
        delete.setOnClickListener(v -> new AlertDialog.Builder(context, R.style.RoundedDialog)
                .setMessage(AppUtils.getString(R.string.general_confirmation))
                .setPositiveButton(AppUtils.getString(R.string.general_yes), new DialogClickHandler(this, view, 1))
                .setNegativeButton(AppUtils.getString(R.string.general_no), null)
                .show());
        return delete;
    }

    public void onViewRemoved(View view) {
        if (view == selected) selected = null;
    }
}
