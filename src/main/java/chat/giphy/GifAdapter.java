/*
 * Feeds a RecyclerView grid from a plain array of Giphy Media items and records picked media in a
 * cached history list. The panel creates the adapter and sets itemWidth, medias and activity
 * before attaching it. Each new GifViewHolder reads itemWidth and the shared loading flag.
 * onBindViewHolder copies the array entry into the holder, and bindGif starts the GIF load and
 * sets a click listener. appendMedias grows the array for later pages, and the static
 * saveToHistory keeps the history most-recent-first under a key chosen by whether a live broadcast
 * is on top.
 */
package chat.giphy;

import app.base2.ActivityStack;
import app.call.MediaClickListener;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.LocationHelper;
import app.util.CrashReporter;
import app.util.DataCacheManager;
import app.util.PurchaseCallback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.MediaListHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class GifAdapter extends RecyclerView.Adapter {
   /**
    * Pixel width applied to each cell's GIF view when a holder is created; the panel sets it to a
    * third of the screen width.
    */
   public int itemWidth;
   public Media[] medias;
   public GiphyPanel panel;
   public BaseActivity activity;
   public MainActivity mainActivity;
   /**
    * Shared with GifViewHolder so that only the first holder created queues its deferred post.
    */
   public boolean loading;

   /**
    * Moves media to the front of the cached history for the current context and writes the list
    * back asynchronously. Nothing is saved while the cache manager is not ready, and any exception
    * is reported, not thrown.
    */
   public static void saveToHistory(GifAdapter gifAdapter, Media media) {
      DataCacheManager dataCacheManager = DataCacheManager.getInstance();
      String where;
      // Live broadcasts keep a separate history ("L") from every other screen ("C"), and the same
      // letter forms the cache key below.
      if (ActivityStack.getTopActivity() instanceof LiveVideoBroadcastActivity) {
         where = "L";
      } else {
         where = "C";
      }

      try {
         if (dataCacheManager.isReady()) {
            MediaListHolder history = dataCacheManager.getGiphyMedia(where);
            if (history == null) {
               history = new MediaListHolder(0);
            }

            if (history.getItems() == null) {
               history.setItems(new ArrayList<>());
            }

            // drop an older entry of the same media so it moves to the front
            if (history.getItems().size() > 0) {
               Iterator iterator = history.getItems().iterator();
               while (iterator.hasNext()) {
                  Media item = (Media)iterator.next();
                  // An entry with a null id never matches, and a media whose own id is null
                  // removes nothing.
                  if (item.getId() != null && item.getId().equals(media.getId())) {
                     iterator.remove();
                  }
               }
            }

            history.getItems().add(0, media);
            // Example: 100 entries plus a new id makes 101, so the last, oldest entry is dropped.
            // A repeated id was already removed above, so the count does not grow.
            if (history.getItems().size() > 100) {
               history.getItems().remove(history.getItems().size() - 1);
            }

            if (dataCacheManager.isReady()) {
               // The key is "giphymedia_" plus the context letter, for example "giphymedia_C".
               String key = "giphymedia_".concat(where);
               PurchaseCallback callback = new PurchaseCallback(6);
               LocationHelper.putCacheAsync(key, history, callback);
               return;
            }
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }
   }

   /**
    * Each position is its own view type, so a holder is only reused for the position it was
    * created for.
    */
   @Override
   public final int getItemViewType(int position) {
      return position;
   }

   @Override
   public final long getItemId(int position) {
      return (long)position;
   }

   @Override
   public final int getItemCount() {
      return this.medias != null ? this.medias.length : 0;
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Inflating with attachToRoot false takes the grid's layout params but leaves attaching to
      // RecyclerView.
      View view = LayoutInflater.from(this.activity).inflate(R.layout.chat_giphy_grid_item, parent, false);
      return new GifViewHolder(this, view);
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      try {
         GifViewHolder viewHolder = (GifViewHolder)holder;
         // A position outside the array leaves media null; bindGif then fails inside its own try
         // and only reports it.
         if (this.medias != null && position < this.medias.length) {
            viewHolder.media = this.medias[position];
         } else {
            viewHolder.media = null;
         }

         this.bindGif(viewHolder);
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }

   /**
    * Copies the old entries and then the non-null new ones into one array, then trims it to the
    * filled length. Example: 3 old plus [a, null, b] gives 6 slots, 5 filled, copied down to 5. A
    * null newMedias throws on its length, which is only reported.
    */
   public final void appendMedias(Media[] newMedias) {
      try {
         if (this.medias == null) {
            this.medias = new Media[0];
         }

         Media[] oldMedias = this.medias;
         Media[] combined = new Media[oldMedias.length + newMedias.length];
         int length = oldMedias.length;
         int index = 0;

         for (int i = 0; i < length; ++i) {
            combined[index] = oldMedias[i];
            ++index;
         }

         for (Media media : newMedias) {
            if (media != null) {
               combined[index] = media;
               ++index;
            }
         }

         this.medias = Arrays.copyOf(combined, index);
         this.notifyDataSetChanged();
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }

   /**
    * Uses the small fixed-width rendition unless its GIF URL is blank, in which case it falls back
    * to the fixed-width one. It loads that URL into the cell and stores the media as the item
    * view's tag. A missing rendition or null media throws here and is only reported.
    */
   public final void bindGif(GifViewHolder holder) {
      try {
         Media media = holder.media;
         Image gif;
         if (!AppUtils.isBlank(media.getImages().getFixedWidthSmall().getGifUrl())) {
            gif = media.getImages().getFixedWidthSmall();
            media.getImages().getFixedWidthSmallStill();
         } else {
            gif = media.getImages().getFixedWidth();
            media.getImages().getFixedWidthStill();
         }

         ((ImageLoader)MainActivity.instance.imageLoader).loadGif(gif.getGifUrl(), holder.gifView);
         holder.itemView.setTag(media);
         holder.itemView.setOnClickListener(new MediaClickListener(this, 19));
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

   }
}
