/*
 * Feeds Giphy media into the picker's RecyclerView. Each cell is a GifImageView half the screen
 * wide, loaded from the media's small fixed-width GIF URL, and a tap hands that cell's Media to
 * ChatIntegrator.sendGiphyMedia. reload swaps the whole array. The media type is fixed at
 * construction and chooses between downloadImageAsGif and downloadImage.
 */
package com.mobile.eris.chatext;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;

import pl.droidsonroids.gif.GifImageView;

public class GiphyAdapter extends RecyclerView.Adapter {

    /**
     * Static so the static Holder can read it; the constructor sets it, so a 1080 px-wide screen
     * gives 540 px cells.
     */
    static int screenHalfWidth;
    Media[] mediaArr;

    MediaType mediaType;
    ChatIntegrator chatIntegrator;
    MainActivity mainActivity;
    BaseActivity baseActivity;

    private static class Holder extends RecyclerView.ViewHolder {

        public GifImageView giphyImage;

        public Holder(View itemView) {
            super(itemView);
            giphyImage = (GifImageView) itemView.findViewById(R.id.chat_giphy_gif);
            giphyImage.getLayoutParams().width = screenHalfWidth;
        }
    }

    public GiphyAdapter(ChatIntegrator chatIntegrator, MediaType mType, MainActivity mainActivity, Media[] mArr) {
        this.mediaType = mType;
        this.mediaArr = mArr;
        this.chatIntegrator = chatIntegrator;
        baseActivity = ActivityStateManager.getInstance().getCurrentActivity();
        this.mainActivity = mainActivity;
        screenHalfWidth = ScreenUtil.getScreenSize(baseActivity.getApplicationContext()).x / 2;
    }

    /**
     * With refresh false only the array is swapped, and the caller must notify the adapter itself.
     */
    public void reload(Media[] mArr, boolean refresh) {
        this.mediaArr = mArr;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.chat_giphy_grid_item, parent, false);
        return new Holder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {
            // An out-of-range position yields null, which throws inside the try and goes to
            // ExceptionHandler, leaving the cell unbound.
            Media media = getItem(position);
            String gifUrl = media.getImages().getFixedWidthSmall().getGifUrl();

            Holder giphyHolder = (Holder) holder;

            if (mediaType.equals(MediaType.gif)) {
                mainActivity.getDelegator().getClient().downloadImageAsGif(gifUrl, giphyHolder.giphyImage);
            } else {
                mainActivity.getDelegator().getClient().downloadImage(gifUrl, giphyHolder.giphyImage);
            }

            // The tag carries the item currently bound, so a recycled holder's click sends its
            // newest media rather than one captured earlier.
            giphyHolder.itemView.setTag(media);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Media media = (Media) v.getTag();
                    chatIntegrator.sendGiphyMedia(media);
                }
            });

        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    private Media getItem(int position) {
        if (mediaArr != null && position < mediaArr.length) {
            return mediaArr[position];
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mediaArr != null ? mediaArr.length : 0;
    }
}
