/*
 * Keeps one grid cell's three image views for reuse.
 */
package app.chat.image;

import android.widget.ImageView;

public final class GridViewHolder {
	 public ImageView mediaImage;
	 public ImageView playIcon;
	 public ImageView removeIcon;
}
