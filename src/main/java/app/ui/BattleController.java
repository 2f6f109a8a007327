package app.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.LinearLayout;

import com.mobile.android.eris.R;

/**
 * Slides the chat input bar's container back after a recording was sent: the right margin follows
 * the animator, and once it is back at 0 the text tools return and the record button gets its top
 * margin back.
 */
public final class BattleController implements ValueAnimator.AnimatorUpdateListener {

    public final ChatInputPanel panel;
    public final LinearLayout.LayoutParams containerParams;
    public final LinearLayout.LayoutParams buttonParams;
    public final int buttonTopMargin;

    public BattleController(ChatInputPanel panel, LinearLayout.LayoutParams containerParams, LinearLayout.LayoutParams buttonParams, int buttonTopMargin) {
        this.panel = panel;
        this.containerParams = containerParams;
        this.buttonParams = buttonParams;
        this.buttonTopMargin = buttonTopMargin;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        int rightMargin = (Integer) animator.getAnimatedValue();
        containerParams.rightMargin = rightMargin;
        panel.containerLayout.setLayoutParams(containerParams);
        if (rightMargin == 0) {
            panel.rootView.findViewById(R.id.chat_items_layout).setVisibility(View.VISIBLE);
            panel.rootView.findViewById(R.id.record_items_layout).setVisibility(View.GONE);
            buttonParams.topMargin = buttonTopMargin;
            panel.recordButton.setLayoutParams(buttonParams);
        }
    }
}
