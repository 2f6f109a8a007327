package app.base2;

import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.mobile.eris.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the grid and list adapters: it holds the rows (items) and the screen they are drawn in;
 * subclasses draw the rows in getView. setItems(items, append) is the one way rows change:
 * subclasses override it, and the other names callers use for it lead to it.
 */
public abstract class BaseItemAdapter extends BaseAdapter {
    public Object[] items;
    public BaseActivity activity;
    public LayoutInflater inflater;
    public SelectionManager selectionManager;
    /** True while a page of rows is being loaded. */
    public boolean loading;
    /** The row colours to restore when a row is deselected, by item. */
    public final HashMap originalColors = new HashMap();
    /** The row views by item, under both names callers read. */
    public final HashMap itemViews = new HashMap();
    public final HashMap viewsByItem = itemViews;
    public ImageSpan checkedSpan;
    public ImageSpan uncheckedSpan;
    /** False while a caller redraws the rows without wanting the change handled as new data. */
    public boolean notifyEnabled = true;

    public BaseItemAdapter(Object[] items) {
        this.items = items;
        // As the OLD list adapter (common.ListAdapter) did: rows inflate with the screen on top.
        BaseActivity top = ActivityStack.getTopActivity();
        this.inflater = top != null ? LayoutInflater.from(top) : null;
    }

    public BaseItemAdapter(Object[] items, BaseActivity activity) {
        this.items = items;
        this.activity = activity;
        this.inflater = activity != null ? LayoutInflater.from(activity) : null;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int position) {
        return items == null || position < 0 || position >= items.length ? null : items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Replaces the rows. */
    public void setItems(Object[] items) {
        setItems(items, false);
    }

    /** Replaces the rows, or adds them after the present ones when append is set. */
    public void setItems(Object[] items, boolean append) {
        updateItems(items, append, false);
    }

    /**
     * Replaces the rows, or adds them after the present ones when append is set; with distinct,
     * rows already shown are not added again. Then the view is refreshed.
     */
    public void updateItems(Object[] newItems, boolean append, boolean distinct) {
        List rows = new ArrayList();
        if (append && this.items != null) {
            rows.addAll(Arrays.asList(this.items));
        }
        if (newItems != null) {
            for (Object item : newItems) {
                if (!distinct || !rows.contains(item)) {
                    rows.add(item);
                }
            }
        }
        this.items = rows.toArray();
        notifyDataSetChanged();
    }

    // The other names callers and subclasses use for setItems and updateItems.
    public void refresh(Object[] items) {
        setItems(items);
    }

    public void setParams(Object[] items) {
        setItems(items);
    }

    public void updateItems(Object[] items) {
        setItems(items);
    }

    /** Removes the rows, keeping only the given ones (none for null). */
    public void clearItems(Object[] items) {
        setItems(items);
    }

    public void appendItems(Object[] items, boolean distinct) {
        updateItems(items, true, distinct);
    }

    public void replaceItems(Object[] items, boolean append, boolean distinct) {
        updateItems(items, append, distinct);
    }

    public void addItems(Object[] items, boolean append) {
        setItems(items, append);
    }

    public void updateItems(Object[] items, boolean append) {
        setItems(items, append);
    }

    public void populate(Object[] items, boolean append) {
        setItems(items, append);
    }

    public void reloadData(Object[] items, boolean append) {
        setItems(items, append);
    }

    public void refreshItems(Object[] items, boolean append) {
        setItems(items, append);
    }

    /**
     * Whether the row at position is the list's ad slot, drawn by the ad service in place of the
     * item layout (layoutId) of view; the app's lists are served no ads, so every row is an item.
     */
    public boolean handleSpecialRow(int layoutId, android.view.View view, int position) {
        return false;
    }

    /**
     * Draws a (recycled) row in its selection state: the row's own colour is kept to restore on
     * deselection, and a selected item's row gets the highlight and becomes its selection's view.
     */
    public void applyItemState(Object item, android.view.View row) {
        if (row.getBackground() instanceof android.graphics.drawable.ColorDrawable) {
            originalColors.put(item, ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor());
        }
        if (selectionManager != null && selectionManager.selectedItems.containsKey(item)) {
            selectionManager.selectItem(row, item);
        }
    }

    /**
     * Keeps the row drawn for item and its colour, which a deselect restores, and shows the row
     * selected again when the item is in the selection (a recycled row is redrawn for it).
     */
    public void bindItemState(Object item, android.view.View row) {
        itemViews.put(item, row);
        android.graphics.drawable.Drawable background = row.getBackground();
        originalColors.put(item, background instanceof android.graphics.drawable.ColorDrawable
                ? ((android.graphics.drawable.ColorDrawable) background).getColor() : android.graphics.Color.TRANSPARENT);
        if (selectionManager != null && selectionManager.selectedItems.containsKey(item)) {
            selectionManager.selectItem(row, item);
        }
    }

    /** Draws the present rows again. */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    public void addItems(Object[] items, boolean append, boolean distinct) {
        updateItems(items, append, distinct);
    }

    public void setItems(Object[] items, boolean append, boolean distinct) {
        updateItems(items, append, distinct);
    }

    public void applyItems(Object[] items, boolean append, boolean distinct) {
        updateItems(items, append, distinct);
    }

    public void populateItems(Object[] items, boolean append, boolean distinct) {
        updateItems(items, append, distinct);
    }

    public void setItemsInternal(Object[] items, boolean append, boolean distinct) {
        updateItems(items, append, distinct);
    }
}
