// Stand-in for the viewpager-transformers library's RotateDownTransformer (the served one implements the old
// support-library PageTransformer): pages turn about a pivot below them as they slide.
package com.eftimoff.viewpagertransformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RotateDownTransformer implements ViewPager.PageTransformer {
    private static final float MAX_DEGREES = -15f;

    @Override
    public void transformPage(View page, float position) {
        float width = page.getWidth();
        page.setPivotX(width * 0.5f);
        page.setPivotY(page.getHeight());
        page.setRotation(MAX_DEGREES * position);
    }
}
