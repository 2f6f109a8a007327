package com.mobile.eris.umedia.video.frame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import timeline.RangeChangeListener;

/** The media editor's trim bar over the filmstrip; it keeps the listener of the timeline. */
public class RangeSlider extends View {
    public RangeChangeListener rangeChangeListener;

    public RangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRangeChangeListener(RangeChangeListener listener) {
        this.rangeChangeListener = listener;
    }
}
