/*
 * A pie chart that a finger can turn. addSlice appends weighted slices, and layoutSlices turns the
 * weights into whole-degree angles laid end to end from offset. setPieRotation turns pieView and
 * records in currentItem the slice under the pointer at 270 degrees. centerOnItem animates the
 * rotation through spinAnimator so that a slice's middle meets the pointer. Touches go to
 * PieGestureListener through gestureDetector. slices, total, pieRotation and currentItem are the
 * state these methods share.
 */
package com.mobile.eris.custom;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A pie chart that a finger can turn (the puzzle answers' share of pieces in place): the slices
 * are drawn by pieView, a fling keeps it turning (scroller, rotationAnimator), and when it stops
 * the current slice turns to the pointer (spinAnimator), drawn by pointerView.
 */
public final class FilterItemClickListener extends ViewGroup {
    public final ArrayList<PieSlice> slices = new ArrayList<>();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final PieCanvasView pieView;
    public final ShapeView pointerView;
    public final Scroller scroller;
    public final ValueAnimator rotationAnimator;
    public final ValueAnimator flingAnimator;
    public final ObjectAnimator spinAnimator;
    public final FilterItemState state = new FilterItemState();
    public final GestureDetector gestureDetector;
    public RectF bounds = new RectF();
    public float offset;
    public float lineStartX, centerX, centerY, radius;
    public int size;
    public int total;
    public int pieRotation;
    public int currentItem;
    public int selectedIndex;

    public FilterItemClickListener(Context context) {
        super(context);
        state.target = this;
        pieView = new PieCanvasView(this, context);
        addView(pieView);
        pointerView = new ShapeView(this, 1, context);
        addView(pointerView);
        scroller = new Scroller(context, null, true);
        rotationAnimator = ValueAnimator.ofFloat(0, 1);
        rotationAnimator.addUpdateListener(new AnimationUpdateHandler(this));
        // flingAnimator is the same object as rotationAnimator, so both fields drive the one
        // animator that has the AnimationUpdateHandler.
        flingAnimator = rotationAnimator;
        // ObjectAnimator finds getPieRotation and setPieRotation by the property name
        // "PieRotation", so renaming those methods would stop the animation; the 0 is replaced in
        // centerOnItem.
        spinAnimator = ObjectAnimator.ofInt(this, "PieRotation", 0);
        spinAnimator.addListener(new AnimatorDispatcher(this, 2));
        gestureDetector = new GestureDetector(context, new PieGestureListener(this));
        paint.setStyle(Paint.Style.FILL);
        // ViewGroup skips its own onDraw unless this flag is cleared.
        setWillNotDraw(false);
    }

    /** A touch starts: the pie is drawn in its own layer while it turns. */
    public static void beginTouch(FilterItemClickListener pie, PieCanvasView view) {
        // With a hardware layer, a rotation can recomposite the cached layer without redrawing
        // each slice.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public static void endTouch(FilterItemClickListener pie, PieCanvasView view) {
        view.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    /** The fling is over: the slice under the pointer turns to face it. */
    public static void onPieSettled(FilterItemClickListener pie, PieCanvasView view) {
        pie.centerOnItem(pie.currentItem);
    }

    public static void applyState(FilterItemClickListener pie, FilterItemState state) {
        endTouch(pie, pie.pieView);
    }

    public final int getSize() {
        return size;
    }

    public final void setSize(int size) {
        this.size = size;
        // The radius is a tenth of the size; for example, size 200 gives radius 20.
        this.radius = size / 10f;
    }

    public final void addSlice(int color, String label, float value) {
        PieSlice slice = new PieSlice();
        slice.label = label;
        slice.weight = value;
        // startValue is the running total before this slice; the total adds the rounded value, so
        // a weight of 2.4 counts as 2 there.
        slice.startValue = total;
        slice.gradient = new SweepGradient(0, 0, color, color);
        total += Math.round(value);
        slices.add(slice);
        // Every sweep depends on the new total, so each add lays out all slices again.
        layoutSlices();
    }

    /** Each slice's angles are its share of 360 degrees, one after the other from offset. */
    public final void layoutSlices() {
        float start = offset;
        for (PieSlice slice : slices) {
            slice.startAngle = Math.round(start);
            // Each sweep is rounded on its own, so the sum can miss 360: seven weights of 1 give
            // 51 each, 357 degrees in all. A total of 0 gives 0 sweeps.
            slice.sweepAngle = total == 0 ? 0 : Math.round(360f * slice.weight / total);
            slice.endAngle = slice.startAngle + slice.sweepAngle;
            // The next slice starts where this one ends, so the slices stay contiguous even when
            // offset is not 0.
            start = slice.endAngle;
        }
        pieView.invalidate();
    }

    public final int getPieRotation() {
        return pieRotation;
    }

    public final void setPieRotation(int rotation) {
        // This keeps the rotation in 0..359, negatives included: -30 gives (-30 % 360 + 360) % 360
        // = 330.
        pieRotation = (rotation % 360 + 360) % 360;
        pieView.setRotation(pieRotation);
        for (int i = 0; i < slices.size(); i++) {
            PieSlice slice = slices.get(i);
            // The pointer is found in slice angles: rotation 0 puts 270 under it, and rotation 90
            // puts 180. If no slice contains it, currentItem keeps its old value.
            int pointer = (270 - pieRotation + 360) % 360;
            if (pointer >= slice.startAngle && pointer < slice.endAngle) {
                currentItem = i;
            }
        }
    }

    public final void setCurrentItem(int item) {
        currentItem = item;
        centerOnItem(item);
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** Turns the pie so that the middle of the slice faces the pointer on the left. */
    public final void centerOnItem(int item) {
        // An index out of range, or an empty pie, leaves the rotation as it is.
        if (item < 0 || item >= slices.size()) {
            return;
        }
        PieSlice slice = slices.get(item);
        // For a slice from 0 to 120 the middle is 60, so the target is 210, and 270 - 210 = 60 is
        // under the pointer.
        int target = 270 - (slice.startAngle + slice.endAngle) / 2;
        // This picks the target within 180 degrees of the current rotation. From 350 to 10: (10 -
        // 350) % 360 = -340, then (-340 + 540) % 360 - 180 = 20, so the pie turns 20 degrees to
        // 370, and setPieRotation normalises that to 10.
        target = pieRotation + ((target - pieRotation) % 360 + 540) % 360 - 180;
        spinAnimator.setIntValues(target);
        spinAnimator.setDuration(250);
        spinAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event first; the default handling runs only when the
        // detector does not consume it.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        pieView.layout(0, 0, width, height);
        pointerView.layout(0, 0, width, height);
        // The bounds and centre are recomputed on each layout, and both children fill the whole
        // group.
        bounds = new RectF(0, 0, width, height);
        centerX = width / 2f;
        centerY = height / 2f;
        lineStartX = 0;
        paint.setColor(Color.WHITE);
    }
}
