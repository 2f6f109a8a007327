package com.mobile.eris.custom.spinner;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.FragmentActivity;

import app.spinner.SpinnerListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose choices open in a dialog with a search field (SpinnerListDialog): typing
 * narrows the list to the entries containing the text, a tap selects one. setTitle and
 * setPositiveButton set the dialog's title and its closing button.
 */
public class SearchableSpinner extends AppCompatSpinner {

    public String title;
    public String positiveButton;
    /** The choices of the adapter the caller set, in its order. */
    public List items = new ArrayList();
    /** Whether arrayAdapter is the one attached (it is as soon as the caller sets it). */
    public boolean isDirty;
    public ArrayAdapter arrayAdapter;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String text) {
        this.positiveButton = text;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        if (adapter instanceof ArrayAdapter) {
            this.arrayAdapter = (ArrayAdapter) adapter;
            this.items = new ArrayList();
            for (int i = 0; i < adapter.getCount(); i++) {
                this.items.add(adapter.getItem(i));
            }
            this.isDirty = true;
        }
        super.setAdapter(adapter);
    }

    @Override
    public boolean performClick() {
        Context context = getContext();
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (this.arrayAdapter == null || !(context instanceof FragmentActivity)) {
            return super.performClick();
        }
        SpinnerListDialog dialog = new SpinnerListDialog();
        dialog.itemListener = this;
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "searchable_spinner");
        return true;
    }
}
