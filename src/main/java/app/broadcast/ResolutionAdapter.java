/*
 * Adapts a list of GridPoint sizes to a single-choice list in reverse order. Each row is labelled
 * "width x height", and the row matching the owning dialog's selected size is checked.
 */
package app.broadcast;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class ResolutionAdapter extends BaseAdapter {
    public final ResolutionDialogFragment owner;
    /**
     * Must be assigned before the list asks for rows, since the count and lookups read it
     * directly.
     */
    public ArrayList<GridPoint> items;

    public ResolutionAdapter(ResolutionDialogFragment owner) {
        this.owner = owner;
    }

    // Items are shown in reverse order
    @Override
    public GridPoint getItem(int position) {
        // Position 0 maps to the last element. For example, with 5 items, position 1 reads index
        // 3.
        return this.items.get((this.items.size() - 1) - position);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResolutionDialogFragment owner = this.owner;
        TitleHolder holder;
        // Recycled rows reuse the TextView cached in their tag instead of looking it up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(owner.getActivity()).inflate(android.R.layout.simple_list_item_single_choice, null);
            holder = new TitleHolder();
            holder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (TitleHolder) convertView.getTag();
        }

        GridPoint point = this.getItem(position);
        // The checked state is set on every bind, so after notifyDataSetChanged the check follows
        // the owner's selectedWidth and selectedHeight.
        if (point.x == this.owner.selectedWidth && point.y == this.owner.selectedHeight) {
            owner.resolutionList.setItemChecked(position, true);
        } else {
            owner.resolutionList.setItemChecked(position, false);
        }

        String labelBuilder = point.x + " x " + point.y;
        holder.titleView.setText(labelBuilder);
        return convertView;
    }
}
