package com.mobile.eris.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** A dialog of the app's popup styles that keeps the view it shows (contentView). */
public class FilterDialog extends Dialog {
    public View contentView;

    public FilterDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setContentView(View view) {
        this.contentView = view;
        super.setContentView(view);
    }
}
