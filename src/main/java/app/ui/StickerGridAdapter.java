/*
 * Shows sticker URLs in a grid with one square view per cell. The view's kind (Lottie animation,
 * GIF or plain image) follows the URL type, and recycled cells are reused while their kind still
 * fits. Each created view carries a StickerViewHolder as its tag. getView remembers the position
 * each image view last loaded, so an unchanged cell skips the image request.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;

import java.util.HashMap;

import app.base2.BaseItemAdapter;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import pl.droidsonroids.gif.GifImageView;

public final class StickerGridAdapter extends BaseItemAdapter {
    public final int iconSize;
    public final HashMap positions = new HashMap();
    public final String source;

    /**
     * Icons are 35 dp when the source is "grp1" and 60 dp for any other source, converted using
     * the given activity.
     */
    public StickerGridAdapter(BaseActivity baseActivity, MainActivity givenContext, String[] items, String source) {
        super(items, baseActivity);
        this.source = source;

        int defaultSize = AppUtils.dpToPx(givenContext, 35);
        if ("grp1".equals(source)) {
            iconSize = defaultSize;
        } else {
            iconSize = AppUtils.dpToPx(givenContext, 60);
        }
    }

    /**
     * Every branch makes a square iconSize view scaled with FIT_XY. getView relies on the holder
     * stored as the tag to find the image view again.
     */
    public final ImageView createIconView(String url) {
        boolean isLottie = AppUtils.isLottie(url);
        int size = this.iconSize;
        StickerViewHolder sticker;

        if (isLottie) {
            sticker = new StickerViewHolder();
            LottieAnimationView animationView = new LottieAnimationView(inflater.getContext());
            animationView.setScaleType(ImageView.ScaleType.FIT_XY);
            animationView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            sticker.imageView = animationView;
        } else if (AppUtils.isGif(url)) {
            sticker = new StickerViewHolder();
            GifImageView gifView = new GifImageView(inflater.getContext());
            gifView.setScaleType(ImageView.ScaleType.FIT_XY);
            gifView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            sticker.imageView = gifView;
        } else {
            sticker = new StickerViewHolder();
            ImageView imageView = new ImageView(inflater.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            sticker.imageView = imageView;
        }

        sticker.imageView.setTag(sticker);
        return sticker.imageView;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Object stickerData = null;
        View view = convertView;
        String urlString = null;
        StickerViewHolder stickerHolder = null;

        try {
            urlString = (String) getItem(position);
            stickerData = urlString;

            // A recycled view is kept only when its kind fits the URL: a GIF view needs a GIF URL,
            // a Lottie view a Lottie URL, and a plain view neither. Any mismatch builds a new
            // view.
            if (view == null) {
                view = createIconView(urlString);
            } else {
                stickerHolder = (StickerViewHolder) view.getTag();
                boolean needReplacement = false;

                if ((stickerHolder.imageView instanceof GifImageView && !AppUtils.isGif(urlString))
                        || (stickerHolder.imageView instanceof LottieAnimationView && !AppUtils.isLottie(urlString))) {
                    needReplacement = true;
                } else if (!(stickerHolder.imageView instanceof GifImageView)
                        && !(stickerHolder.imageView instanceof LottieAnimationView)
                        && (AppUtils.isGif(urlString) || AppUtils.isLottie(urlString))) {
                    needReplacement = true;
                }

                if (needReplacement) {
                    view = createIconView(urlString);
                }
            }

            stickerHolder = (StickerViewHolder) view.getTag();
            ImageView targetImageView = stickerHolder.imageView;

            // In history, URLs containing "/stickers/grp1/" get 8 dp padding and all others get 0.
            // Setting 0 also clears padding left on a recycled view.
            if ("history".equals(source)) {
                int padding = 0;
                boolean isErisSticker = urlString != null && urlString.contains("/stickers/grp1/");

                if (isErisSticker) {
                    padding = AppUtils.dpToPx(targetImageView.getContext(), 8);
                }

                targetImageView.setPadding(padding, padding, padding, padding);
            }

        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
            return view;
        }

        try {
            // The load is skipped when this image view already shows this position; a newly built
            // view has no entry, so it always loads. The item path is appended directly after the
            // stored base URL and "/img".
            Integer position2 = (Integer) positions.get(stickerHolder.imageView);
            if (position2 != null && position2 == position) {
                return view;
            }

            String fullUrl = AppHelper.getStoredBaseUrl() + "/img" + ((String) stickerData);
            ((ImageLoader) MainActivity.instance.imageLoader).loadImage(fullUrl, stickerHolder.imageView, -1);

            positions.put(stickerHolder.imageView, position);
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }

        return view;
    }
}
