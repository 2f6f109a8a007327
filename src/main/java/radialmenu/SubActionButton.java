/*
 * A clickable FrameLayout with a selector background that wraps a content view centered inside a
 * resource-sized margin. The content is made non-clickable so touches are handled by the button
 * itself.
 */
package radialmenu;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mobile.android.eris.R;

public final class SubActionButton extends FrameLayout {
    public SubActionButton(Activity activity, android.widget.FrameLayout.LayoutParams params, ImageView view) {
        super(activity);

        this.setLayoutParams(params);
        this.setBackgroundResource(activity.getResources().getDrawable(R.drawable.button_sub_action_selector));
        this.addContent(view);
        this.setClickable(true);
    }

    /**
     * Sets the drawable directly; unlike the View method of this name, it takes a Drawable.
     */
    private void setBackgroundResource(Drawable drawable) {
        this.setBackground(drawable);
    }

    public final void addContent(View view) {
        int px = this.getResources().getDimensionPixelSize(R.dimen.sub_action_button_content_margin);

        ViewGroup.MarginLayoutParams wrapParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        wrapParams.setMargins(px, px, px, px);

        view.setClickable(false);
        this.addView(view, wrapParams);
    }

    public void setContentView(View view) {
        // Adds one more child through addContent rather than replacing earlier content.
        this.addContent(view);
    }
}
