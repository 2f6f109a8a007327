package com.mobile.eris.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A GridView with a header: the header is placed just above the grid in the grid's parent.
 */
public class CustomGridView extends GridView {

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View header) {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null && header.getParent() == null) {
            parent.addView(header, parent.indexOfChild(this));
        }
    }
}
