/*
 * Shows a list of ThemeResolver items as icons in a RecyclerView. onCreateViewHolder inflates
 * theme_list_item and keeps its image view in a ThemeViewHolder. onBindViewHolder then sets that
 * row's icon, stores the theme as the row's tag and attaches a mode-8 ActivityActionClickListener
 * bound to this adapter. The list is kept by reference, so a change to it needs the matching
 * notify call.
 */
package com.mobile.eris.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.android.eris.R;

import app.theme.ThemeResolver;

import java.util.List;

public final class ThemeListAdapter extends RecyclerView.Adapter
{

    public final ThemeActivity activity;
    public final List items;

    @Override
    public final int getItemCount()
    {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeViewHolder themeViewHolder = (ThemeViewHolder) holder;
        ThemeResolver theme = (ThemeResolver) this.items.get(position);
        themeViewHolder.image.setImageResource(theme.iconResId);
        // The theme is stored as the tag so the clicked view carries its item.
        themeViewHolder.itemView.setTag(theme);
        // Each bind attaches a fresh listener, replacing the one left on a recycled row.
        themeViewHolder.itemView.setOnClickListener(new ActivityActionClickListener(this, 8));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View containerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_list_item, parent, false);
        ThemeViewHolder holder = new ThemeViewHolder(containerView);
        holder.image = (ImageView) containerView.findViewById(R.id.theme_image_color);
        return holder;
    }

    public ThemeListAdapter(ThemeActivity activity, List items)
    {
        this.activity = activity;
        this.items = items;
    }
}
