package com.mobile.eris.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * The floating reactions of the live screen: each added drawable rises from the bottom centre with a
 * sideways drift, fades out, and is removed at the end (ViewRemoveAnimatorListener mode 1).
 */
public class PeriscopeLayout extends RelativeLayout {
    private final Random random = new Random();

    public PeriscopeLayout(Context context) {
        super(context);
    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDrawable(Drawable drawable) {
        ImageView image = new ImageView(getContext());
        image.setImageDrawable(drawable);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL, TRUE);
        params.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        addView(image, params);
        float drift = (random.nextFloat() - 0.5f) * getWidth() * 0.6f;
        image.animate().translationY(-getHeight()).translationX(drift).alpha(0f)
                .setDuration(2000L + random.nextInt(1000)).setListener(new ViewRemoveAnimatorListener(this, image)).start();
    }
}
