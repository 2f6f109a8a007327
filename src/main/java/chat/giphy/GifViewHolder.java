/*
 * Holds one grid cell's GifImageView and the Media the adapter binds to it. Construction sizes the
 * GIF view to the adapter's itemWidth and clears any drawable from the layout.
 */
package chat.giphy;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.candy2.UiRunnable;

import com.giphy.sdk.core.models.Media;
import com.mobile.android.eris.R;

import pl.droidsonroids.gif.GifImageView;

public final class GifViewHolder extends RecyclerView.ViewHolder {
   public final GifAdapter adapter;
   public final GifImageView gifView;
   public Media media;

   public GifViewHolder(GifAdapter adapter, View itemView) {
      super(itemView);
      this.adapter = adapter;
      this.gifView = (GifImageView)itemView.findViewById(R.id.chat_giphy_gif);
      this.gifView.getLayoutParams().width = adapter.itemWidth;
      this.gifView.setImageDrawable(null);
      // the deferred post runs only once per adapter
      if (!adapter.loading) {
         adapter.loading = true;
         // View.post queues the runnable on the UI thread, so it runs after this constructor has
         // returned.
         itemView.post(new UiRunnable(this, itemView, 8));
      }

   }
}
