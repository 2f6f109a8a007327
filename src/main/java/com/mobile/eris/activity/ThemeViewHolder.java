/*
 * Holds one theme row; ThemeListAdapter sets its image field after construction.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class ThemeViewHolder extends RecyclerView.ViewHolder {

   public ImageView image;


   public ThemeViewHolder(View itemView) {
      super(itemView);
   }
}
