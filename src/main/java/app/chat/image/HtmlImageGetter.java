/*
 * Gives Html a ChatImageDrawable for each image source it finds, starting an asynchronous load
 * into that drawable and returning it at once while it is still empty. loadCount goes up after
 * each successful request, so the drawables get their index in the order Html asks for them.
 * resizeView then sizes the TextView to fit the text lines plus every drawable's current bounds.
 */
package app.chat.image;

import app.ui.TaskCallback;
import app.ui.TextMetrics;

import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;

import java.util.ArrayList;

public final class HtmlImageGetter implements Html.ImageGetter {
    /**
     * The height is 45dp per text line plus the sum of all drawable heights, and the width is that
     * of the widest drawable, which is left unchanged while all widths are zero. Example: 2 lines
     * at 90px each plus images 300 and 200 high give 680.
     */
    public static void resizeView(HtmlImageGetter imageGetter) {
        View view = imageGetter.view;
        if (view != null) {
            Context context = view.getContext();
            int i = TextMetrics.MultiplyTextPaddind;
            int lineHeights = AppUtils.dpToPx(context, 45) * imageGetter.lineCount;
            int heights = lineHeights;
            int maxWidth = 0;
            for (ChatImageDrawable chatImageDrawable : imageGetter.drawables) {
                heights = heights + chatImageDrawable.getBounds().height();
                if (chatImageDrawable.getBounds().width() > maxWidth) {
                    maxWidth = chatImageDrawable.getBounds().width();
                }
            }
            if (maxWidth > 0) {
                view.getLayoutParams().width = maxWidth;
            }

            view.getLayoutParams().height = heights;
            view.setLayoutParams(view.getLayoutParams());

        }
    }

    public ArrayList<ChatImageDrawable> drawables;
    public String caption;
    public int loadCount;
    public int lineCount;
    public int liveCount;
    public TextView view;
    public BaseActivity activity;
    public Integer cacheKey;
    public TaskCallback listener;

    @Override
    public final Drawable getDrawable(String s) {
        try {
            int maxFiles;
            // Live broadcasts pass a file limit of 20 to loadImage, while other screens pass -1.
            if (activity instanceof LiveVideoBroadcastActivity)
                maxFiles = 20;
            else
                maxFiles = -1;

            // lineCount and liveCount become the drawable's chat and live item counts, and
            // loadCount its index.
            ChatImageDrawable chatImageDrawable = new ChatImageDrawable(activity, view, s, loadCount, lineCount, liveCount, caption, listener);

            // The loader comes from the services of the MainActivity held as the CallbackTask
            // payload.
            app.storage.ImageLoader storage = (app.storage.ImageLoader) ((MainActivity) CallbackTask.getInstance().payload).services.imageLoader;
            Integer cacheKey = this.cacheKey;
            ImageLoader loader = (ImageLoader) storage.viewLoader;
            loader.loadImage(s, null, maxFiles, chatImageDrawable, cacheKey, new PickerCallback(loader, chatImageDrawable, cacheKey, 0));
            loadCount++;
            return chatImageDrawable;
        } catch (Throwable e) {
            // On any Throwable the error is reported, loadCount is not advanced and null is
            // returned for this image.
            CrashReporter.instance.reportSafely(e, true);
        }
        return null;
    }

}
