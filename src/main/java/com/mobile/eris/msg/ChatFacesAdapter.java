/*
 * Grid adapter that turns an array of relative image paths into cells for the emotion or sticker
 * grid. The constructor flag selects which item layout to inflate. getView reuses recycled cells
 * through a holder stored in the view's tag and loads each image from the base URL plus "/img"
 * plus the item path. Exceptions thrown while binding are passed to the shared handler instead of
 * reaching the grid.
 */
package com.mobile.eris.msg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ListAdapter;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.ExceptionHandler;

public class ChatFacesAdapter extends ListAdapter {

    /**
     * Fixed at construction, so a single adapter never mixes the two layouts. Recycled views
     * therefore always match the holder type.
     */
    boolean isSticker;

    public ChatFacesAdapter(MainActivity mainActivity, final String[] items, boolean isSticker) {
        super(mainActivity, items);
        this.isSticker = isSticker;
    }

    private ChatFacesAdapter.ViewHolder createViewHolder(View view) {
        ChatFacesAdapter.ViewHolder vh = new ChatFacesAdapter.ViewHolder();
        vh.chatFace = (ImageView) view.findViewById(R.id.chat_face);
        return vh;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ChatFacesAdapter.ViewHolder viewHolder;
            // A new view is inflated only when the grid has no recycled one. Its holder is stored
            // in the tag so that later reuse skips the findViewById lookup.
            if (convertView == null) {
                if (isSticker) {
                    convertView = inflater.inflate(R.layout.chat_sticker_grid_item, null);
                } else {
                    convertView = inflater.inflate(R.layout.chat_emotion_grid_item, null);
                }

                viewHolder = createViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ChatFacesAdapter.ViewHolder) convertView.getTag();
            }
            // The item comes from the path array given to the constructor, and the base URL and
            // "/img" are prepended to form the download URL.
            final String emotionPath = (String) getItem(position);

            String url = CommonUtil.getBaseUrl() + "/img" + emotionPath;
            // The image is requested on every bind, so a recycled cell is reloaded with its new
            // position's image.
            mainActivity.getDelegator().getClient().downloadImageAndFitSize(url, viewHolder.chatFace);

        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        }

        return convertView;
    }

    private static class ViewHolder {
        public ImageView chatFace;
    }

}
