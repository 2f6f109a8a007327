/*
 * Extends ViewPager so touch paging can be switched off through swipeEnabled, which both touch
 * callbacks check before delegating to the parent. The nested transformer tilts each page about
 * its Y axis according to its scroll position.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public boolean swipeEnabled = true;

    public CustomViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        try {
            // While disabled, the parent never sees the event. An IllegalArgumentException from
            // the parent is printed and the event is treated as not intercepted.
            return swipeEnabled && super.onInterceptTouchEvent(motionEvent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        try {
            return swipeEnabled && super.onTouchEvent(motionEvent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both touch callbacks read this flag on every event.
     */
    public void setSwipeable(boolean swipeable) {
        this.swipeEnabled = swipeable;
    }

    // Rotates pages around the Y axis, pivoting on the edge shared with the neighbouring page.
    public static final class RotatePageTransformer implements PageTransformer {
        @Override
        public final void transformPage(@NonNull View view, float position) {
            int width = view.getWidth();
            int height = view.getHeight();

            // At position -0.5, half scrolled off to the left, the pivot is the right edge and
            // rotationY becomes -22.5 degrees.
            if (position <= 0.0f) {
                view.setPivotX(width);
            } else if (position <= 1.0f) {
                view.setPivotX(0.0f);
            } else {
                view.setRotation(0.0f);
                return;
            }
            view.setPivotY(height / 2);
            view.setRotationY(position * 45.0f);
        }
    }
}
