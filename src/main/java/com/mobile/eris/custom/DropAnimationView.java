package com.mobile.eris.custom;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Random;

import app.util.AppUtils;

/**
 * A layer that lets copies of the given pictures fall through it (a gift raining on the live
 * screen). Its spawner adds one drop per run until maxDrops have fallen; the listener is read when
 * the last drop has left.
 */
public class DropAnimationView extends FrameLayout {
    public final Random random = new Random();
    public final ArrayList<Animator> animators = new ArrayList<>();
    public final Runnable spawner = new DropSpawner(this);
    public TimeInterpolator interpolator = new LinearInterpolator();
    public Drawable[] drawables;
    public int[] colors;
    public ChatRefresher listener;
    public boolean stopped = true;
    public boolean moveHorizontally;
    public boolean moveVertically = true;
    public boolean rotate = true;
    public int minSize;
    public int maxSize;
    public int sizeThreshold;
    public int dropCount;
    public int maxDrops = 30;
    public int speed = 10;

    public DropAnimationView(Context context) {
        this(context, null);
    }

    public DropAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        minSize = AppUtils.dpToPx(context, 30);
        maxSize = AppUtils.dpToPx(context, 60);
        sizeThreshold = AppUtils.dpToPx(context, 50);
    }

    /** The pictures the drops show; none (or a missing one) leaves the list null. */
    public void setDrawables(Drawable... drawables) {
        this.drawables = drawables == null || drawables.length == 0 || drawables[0] == null ? null : drawables;
    }

    public void setAnimationControl(ChatRefresher listener) {
        this.listener = listener;
    }
}
