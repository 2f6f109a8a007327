/*
 * Builds the rows of an InputDialog's option list in code. The constructor seeds selectedIds from
 * required rules, detects whether flags should be shown, and picks a row style from the type
 * string. getView then lays out each row from the parallel string and Rule lists and wires
 * SelectionClickListener instances to it. Those listeners update selectedIds through
 * toggleSelection or, for combo rows, close the dialog with the chosen entry.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.model.Rule;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for a list of Rule items, either multi-select with check boxes (list style) or
 * single-choice with a tick (combo style).
 */
public final class OptionListAdapter extends ArrayAdapter {
    /**
     * Supplies resources for text size and colour, and is dismissed and called back when a combo
     * row is chosen.
     */
    public final InputDialog dialog;
    /**
     * Fixed style codes, 1 for combo and 2 for list, that style is compared against.
     */
    public final int comboType;
    /**
     * Turned on when any rule has value AU with path Australia; list rows then show a flag loaded
     * from each rule's non-blank value.
     */
    public boolean showFlags;
    public final List items;
    /**
     * Holds Integer ids: the rule indexes of required rules from the constructor and, after
     * clicks, check box ids, which are row positions.
     */
    public final ArrayList selectedIds;
    public final int listType;
    public int style;


    /**
     * objects must hold Rule items; resource backs getItem and getCount and must hold
     * Strings. A type starting with neither "list" nor "combo" leaves style at 0, which gives
     * label-only rows.
     */
    public OptionListAdapter(InputDialog dialog, Context context, List objects, ArrayList resource, String type) {
        // Rows are built in getView, so the layout and text view resource ids passed here as -1
        // are not inflated there.
        super(context, -1, -1, resource);
        this.dialog = dialog;

        this.comboType = 1;
        this.listType = 2;
        this.selectedIds = new ArrayList();
        this.showFlags = false;
        this.items = objects;
        this.selectedIds.clear();
        for (Rule option : ((List<Rule>) objects)) {
            if (option.getRequired()) {
                this.selectedIds.add(option.getIndex());
            }
            if ("AU".equals(option.getValue()) && "Australia".equals(option.getPath())) {
                this.showFlags = true;
            }
        }
        // The list prefix is tested first and returns early, so a type such as listcombo gets the
        // list style.
        if (type.startsWith("list") == true) {
            this.style = listType;
            return;
        }
        if (type.startsWith("combo") == true) {
            this.style = comboType;
        }
    }


    // Builds a row: a check box (list style) or a tick icon (combo style), an optional flag, then the label
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        InputDialog dialog = this.dialog;
        List items = this.items;
        // A new row is built on every call, and convertView is not reused.
        LinearLayout view = new LinearLayout(getContext());
        CheckBox checkbox;
        ImageView icon;
        String value;
        int padding;
        int padding3dp;
        try {
            AbsListView.LayoutParams scrollParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ScrollView scrollView = new ScrollView(getContext());
            scrollView.setLayoutParams(scrollParams);
            scrollView.addView(view);
            scrollView.removeView(view);
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            // Both the Rule list and the string list must reach this position; otherwise the row
            // stays empty but is still padded and clickable.
            if (position < items.size() && position < getCount()) {
                value = (String) getItem(position);
                TextView field = new TextView(getContext());
                field.setText(value);
                field.setTextSize(AppUtils.scaleFont(getContext(), (int) dialog.getResources()
                        .getDimension(R.dimen.profile_value)));
                int s = style;
                if (s == listType) {
                    checkbox = new CheckBox(getContext());
                    checkbox.setChecked(
                            ((Rule) items.get(position)).getRequired()
                                    || this.selectedIds.contains(position));
                    // The check box is the row's first child, which the row click handler reads as
                    // child 0.
                    view.addView(checkbox);
                    // Its id is the row position, and toggleSelection stores that id.
                    checkbox.setId(position);
                    view.setOnClickListener(new SelectionClickListener(this, 0));
                    // Row clicks (mode 0) flip the box themselves, while box clicks (mode 1) only
                    // record the state the box has already switched to.
                    checkbox.setOnClickListener(new SelectionClickListener(this, 1));
                    if (this.showFlags) {
                        Rule option = (Rule) items.get(position);
                        if (!AppUtils.isBlank(option.getValue())) {
                            icon = new ImageView(getContext());
                            AppUtils.loadFlag(icon, option.getValue(), false);
                            // The flag is 30 by 18 dp, with a 5 dp gap before the label.
                            LinearLayout.LayoutParams params =
                                    new LinearLayout.LayoutParams(
                                            AppUtils.dpToPx(getContext(), 30),
                                            AppUtils.dpToPx(getContext(), 18));
                            params.setMargins(0, 0, AppUtils.dpToPx(getContext(), 5), 0);
                            icon.setLayoutParams(params);
                            view.addView(icon);
                        }
                    }
                }
                if (s == comboType) {
                    icon = new ImageView(getContext());
                    icon.setImageResource(R.drawable.icon_ok);
                    Object obj = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) obj;
                    ((LinearLayout.LayoutParams) obj).setMargins(AppUtils.dpToPx(getContext(), 5),
                            AppUtils.dpToPx(getContext(), 5),
                            AppUtils.dpToPx(getContext(), 10), 0);

                    layoutParams.height = AppUtils.dpToPx(getContext(), 20);
                    layoutParams.width = AppUtils.dpToPx(getContext(), 20);
                    layoutParams.gravity = Gravity.LEFT;
                    // The tick is the row's first child; its id, the row position, is what mode 2
                    // records as the single choice.
                    icon.setId(position);
                    // INVISIBLE rather than GONE keeps the 20 dp slot, so labels in ticked and
                    // unticked rows line up.
                    icon.setVisibility(View.INVISIBLE);

                    if (((Rule) items.get(position)).getRequired()) {
                        icon.setVisibility(View.VISIBLE);
                        field.setTextColor(dialog.getResources()
                                .getColor(R.color.text_selected));
                    }

                    icon.setLayoutParams(layoutParams);
                    view.addView(icon);
                    view.setOnClickListener(new SelectionClickListener(this, 2));
                }
                view.addView(field);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(
                    e,
                    true
            );
            // On failure, the partly built row is returned without the click flag and padding that
            // are set below.
            return view;
        }
        try {
            view.setClickable(true);
            padding = AppUtils.dpToPx(getContext(), 5);
            padding3dp = AppUtils.dpToPx(getContext(), 10);
            // Padding is 5 dp on the left, 10 dp at top and bottom, and none on the right.
            view.setPadding(padding, padding3dp, 0,
                    AppUtils.dpToPx(getContext(),
                            10));
            return view;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(
                    e,
                    true
            );
        }
        return view;
    }

    /**
     * Called after a check box has changed. remove gets an Integer, so ArrayList.remove(Object)
     * drops one matching id rather than treating it as an index; adding does not check for an
     * existing entry.
     */
    public static void toggleSelection(OptionListAdapter adapter, CheckBox checkBox) {
        if (checkBox.isChecked()) {
            adapter.selectedIds.add(checkBox.getId());
            return;
        }
        adapter.selectedIds.remove(Integer.valueOf(checkBox.getId()));
    }
}
