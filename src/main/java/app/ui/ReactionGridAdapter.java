/*
 * Builds the rows of the reaction emoji grid. Each row's image views are sized and padded from
 * gridConfig once, at inflation. Each item string is turned into an image URL. Depending on
 * AppUtils.fileExists for that URL, the row shows either a Lottie animation or a plain image and
 * hides the other view.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;

import app.base2.BaseItemAdapter;
import app.storage.ImageLoader;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class ReactionGridAdapter extends BaseItemAdapter {

    /**
     * Must be set before the first getView, because new rows read cellSize and padding from it. If
     * it is null, inflation succeeds but the row is returned without its holder tag.
     */
    public ReactionEmojiDialog gridConfig;

    public ReactionGridAdapter(Object[] objects){
        super(objects);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {

        ReactionViewHolder holder;
        ReactionEmojiDialog config;
        try {
            // Size and padding are applied only when a row is inflated. Recycled rows keep theirs,
            // so later changes to gridConfig affect only new rows.
            if (view == null) {
                view = inflater.inflate(R.layout.reaction_grid_item, null);
                holder = new ReactionViewHolder();
                holder.emojiImage = view.findViewById(R.id.reaction_emoji_image);
                holder.lottieImage = view.findViewById(R.id.reaction_lottie_image);
                config = gridConfig;
                holder.emojiImage.getLayoutParams().width = config.cellSize;
                holder.emojiImage.getLayoutParams().height = config.cellSize;
                ImageView imageView = holder.emojiImage;
                int padd = config.padding;
                imageView.setPadding(padd, padd, padd, padd);

                holder.lottieImage.getLayoutParams().width = config.cellSize;
                holder.lottieImage.getLayoutParams().height = config.cellSize;
                LottieAnimationView lottieAnimationView = holder.lottieImage;
                padd = config.padding;
                lottieAnimationView.setPadding(padd, padd, padd, padd);

                view.setTag(holder);
            } else {
                holder = (ReactionViewHolder) view.getTag();
            }
            // Each item must be a String path. For an item "/a", the URL is the stored base URL
            // followed by "/img/a".
            String emoji = (String) getItem(position);
            String baseUrl = AppHelper.getStoredBaseUrl();
            String url = baseUrl + "/img" + emoji;
            boolean isLottie = AppUtils.fileExists(url);
            // The Lottie branch also clears the static image's drawable and bitmap, so a recycled
            // row cannot show the previous emoji behind the animation.
            if (isLottie) {
                holder.lottieImage.setVisibility(View.VISIBLE);
                ((ImageLoader) MainActivity.appState.imageLoader).load(url, holder.lottieImage, -1);
                holder.emojiImage.setImageDrawable(null);
                holder.emojiImage.setImageBitmap(null);
                holder.emojiImage.setVisibility(View.GONE);
            } else {
                holder.emojiImage.setVisibility(View.VISIBLE);
                ((ImageLoader) MainActivity.appState.imageLoader).load(url, holder.emojiImage, -1);
                // A running animation is cancelled before the Lottie view is hidden, so a recycled
                // row does not keep animating while out of sight.
                if (holder.lottieImage.isAnimating()) {
                    holder.lottieImage.cancelAnimation();
                }
                holder.lottieImage.setVisibility(View.GONE);
            }
            return view;
        } catch (Throwable te) {
            // Any Throwable is reported and the possibly partly bound view is returned. It is null
            // only if inflation itself failed.
            CrashReporter.instance.report(te, true);
            return view;
        }
    }
}
