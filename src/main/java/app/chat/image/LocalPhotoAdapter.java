/*
 * Grid adapter for the picker's media items. Each cell shows a square thumbnail loaded from a
 * cache file named by the item id under the picker's mediaType. Video items get a play icon, and
 * each cell gets select and remove listeners. picker and thumbSize must be set before the first
 * getView, as showLocalPhotos does.
 */
package app.chat.image;

import app.base2.BaseItemAdapter;
import app.call.CacheFileManager;
import app.storage.ImageLoader;
import app.util.CrashReporter;

import android.view.View;
import android.view.ViewGroup;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.MediaItem2;

public final class LocalPhotoAdapter extends BaseItemAdapter {

    /**
     * Back-reference used for mediaType and to reach the picker from item clicks.
     */
    public LocalPhotoPicker picker;
    /**
     * Edge length in pixels of each square thumbnail.
     */
    public int thumbSize;

    public LocalPhotoAdapter(Object[] o) {
        super(o);
    }

    @Override
    public final View getView(int pos, View view, ViewGroup parent) {
        int w = thumbSize;
        try {
            GridViewHolder holder;
            // Size and holder are set up only when a cell is inflated; recycled cells keep the
            // size they were created with.
            if (null == view) {
                view = inflater.inflate(R.layout.localphoto_grid_item, null);
                holder = new GridViewHolder();
                holder.mediaImage = view.findViewById(R.id.localmedia_img);
                holder.playIcon = view.findViewById(R.id.localmedia_play);
                holder.removeIcon = view.findViewById(R.id.localmedia_remove);
                holder.mediaImage.getLayoutParams().width = w;
                holder.mediaImage.getLayoutParams().height = w;
                holder.mediaImage.setLayoutParams(holder.mediaImage.getLayoutParams());
                view.setTag(holder);
            } else {
                holder = (GridViewHolder) view.getTag();
            }

            final MediaItem2 item = (MediaItem2) getItem(pos);

            // Both branches are needed because a recycled cell may still show the play icon from a
            // video item.
            if ('V' == item.getType()) {
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }

            // The cache path always ends in ".jpg", video items included, so it points at a still
            // thumbnail.
            final String fullPath = CacheFileManager.getCacheFile(
                this.picker.mediaType,
                    item.getId() + "",
                        ".jpg"
            ).getAbsolutePath();

            ((ImageLoader) MainActivity.instance.imageLoader).load(
                    fullPath,
                        holder.mediaImage,
                            "loadAsBitmap");
            // Listeners
            holder.mediaImage.setOnClickListener(
                    new ItemClickListener(this, pos, 0));
            // Remove uses mode 1, so ItemClickListener takes its delete branch.
            holder.removeIcon.setOnClickListener(
                    new ItemClickListener(this, pos, 1));

        } catch (Throwable e) {
            // Errors in one cell are reported and the view is still returned, so one bad item does
            // not break the grid.
            CrashReporter.instance.reportSafely(e, true);
        }
        return view;
    }
}
