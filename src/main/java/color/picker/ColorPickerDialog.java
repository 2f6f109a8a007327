/*
 * Shows a hue strip and a saturation/brightness square, keeping the choice as an HSV triple in
 * hsv. The touch listeners update that triple, and currentColor turns it back into a packed
 * colour. The alpha controls and overlay are hidden, and the starting colour is forced opaque.
 * Marker placement needs measured views, so the first placement waits for LayoutListener. show
 * must be called for the dialog to appear.
 */
package color.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.android.eris.R;

import yuku.ambilwarna.AmbilWarnaSquare;

public final class ColorPickerDialog {
    /**
     * hsv[0] is the hue in degrees, from 0 to just under 360; hsv[1] is saturation and hsv[2] is
     * brightness, each from 0 to 1.
     */
    public final float[] hsv = new float[3];
    public final AlertDialog dialog;
    public final ColorPickListener listener;
    public final int alpha;
    public final View hueView;
    public final AmbilWarnaSquare satBriView;
    public final ImageView cursorView;
    public final ViewGroup containerView;
    public final View oldColorView;
    public final View newColorView;
    public final ImageView targetView;
    public final View overlayView;

    public ColorPickerDialog(Context context, int color, ColorPickListener listener) {
        this.listener = listener;
        // ORing with 0xff000000 sets alpha to 255, so alpha is always 255. A transparent input
        // such as 0x00ff0000 is treated as 0xffff0000.
        Color.colorToHSV(color | 0xff000000, this.hsv);
        this.alpha = Color.alpha(color | 0xff000000);
        View view = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog, null);
        this.hueView = view.findViewById(R.id.ambilwarna_viewHue);
        this.satBriView = (AmbilWarnaSquare) view.findViewById(R.id.ambilwarna_viewSatBri);
        this.cursorView = (ImageView) view.findViewById(R.id.ambilwarna_cursor);
        this.oldColorView = view.findViewById(R.id.ambilwarna_oldColor);
        this.newColorView = view.findViewById(R.id.ambilwarna_newColor);
        this.targetView = (ImageView) view.findViewById(R.id.ambilwarna_target);
        this.containerView = (ViewGroup) view.findViewById(R.id.ambilwarna_viewContainer);
        this.overlayView = view.findViewById(R.id.ambilwarna_overlay);
        ImageView alphaCursor = (ImageView) view.findViewById(R.id.ambilwarna_alphaCursor);
        ImageView alphaCheckered = (ImageView) view.findViewById(R.id.ambilwarna_alphaCheckered);
        this.overlayView.setVisibility(View.GONE);
        alphaCursor.setVisibility(View.GONE);
        alphaCheckered.setVisibility(View.GONE);
        this.satBriView.setHue(this.hsv[0]);
        this.oldColorView.setBackgroundColor(color | 0xff000000);
        this.newColorView.setBackgroundColor(color | 0xff000000);
        this.hueView.setOnTouchListener(new PickerTouchListener(this, 0));
        this.satBriView.setOnTouchListener(new PickerTouchListener(this, 1));
        this.dialog = new AlertDialog.Builder(context).setPositiveButton(17039370, new ButtonClickListener(this, 1)).setNegativeButton(17039360, new ButtonClickListener(this, 0)).setOnCancelListener(new CancelListener(this)).create();
        this.dialog.setView(view, 0, 0, 0, 0);
        // Markers can be placed only once views have sizes, so placement waits for the first
        // global layout.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, view));
    }

    public static int currentColor(ColorPickerDialog dialog) {
        // Joins the stored alpha with the RGB derived from hsv. For example, hsv (0, 1, 1) with
        // alpha 255 gives 0xffff0000.
        return (dialog.alpha << 24) | (Color.HSVToColor(dialog.hsv) & 0xffffff);
    }

    public final void updateHueCursor() {
        // Hue rises from the bottom of the strip toward the top. With a height of 200, hue 90
        // lands at y 150 and hue 180 at y 100. Hue 0 would land at 200, but it is moved to the
        // top, since 0 and 360 are the same hue.
        float y = ((float) this.hueView.getMeasuredHeight()) - ((this.hsv[0] * ((float) this.hueView.getMeasuredHeight())) / 360.0f);
        if (y == ((float) this.hueView.getMeasuredHeight())) {
            y = 0.0f;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.cursorView.getLayoutParams();
        // Margins are measured from the container's padding edge and centre the cursor on the
        // point. Integer division already floors the half-size, so a width of 15 gives an offset
        // of 7.
        layoutParams.leftMargin = (int) ((((double) this.hueView.getLeft()) - Math.floor(this.cursorView.getMeasuredWidth() / 2)) - ((double) this.containerView.getPaddingLeft()));
        layoutParams.topMargin = (int) ((((double) (((float) this.hueView.getTop()) + y)) - Math.floor(this.cursorView.getMeasuredHeight() / 2)) - ((double) this.containerView.getPaddingTop()));
        this.cursorView.setLayoutParams(layoutParams);
    }

    public final void updateSatBriTarget() {
        // Saturation grows left to right and brightness grows bottom to top. On a 300x300 square,
        // s 0.5 and v 0.25 put the target at (150, 225).
        float x = this.hsv[1] * ((float) this.satBriView.getMeasuredWidth());
        float y = (1.0f - this.hsv[2]) * ((float) this.satBriView.getMeasuredHeight());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.targetView.getLayoutParams();
        layoutParams.leftMargin = (int) ((((double) (x + ((float) this.satBriView.getLeft()))) - Math.floor(this.targetView.getMeasuredWidth() / 2)) - ((double) this.containerView.getPaddingLeft()));
        layoutParams.topMargin = (int) ((((double) (((float) this.satBriView.getTop()) + y)) - Math.floor(this.targetView.getMeasuredHeight() / 2)) - ((double) this.containerView.getPaddingTop()));
        this.targetView.setLayoutParams(layoutParams);
    }

    public final void show() {
        this.dialog.show();
    }
}
