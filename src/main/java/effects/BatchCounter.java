/*
 * Construction only stores the arguments; nothing is shown until start is called. start adds every
 * image to the container at once and gives each its own staggered animation. Sizes and positions
 * come from the container when it is laid out, and otherwise from the screen.
 */
package effects;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.eris.custom.ViewRemoveAnimatorListener;

import java.util.Random;

import app.base2.AsyncCallback;
import app.storage.ImageLoader;
import app.util.AppUtils;

/**
 * An "omix" sticker burst on the live: a batch of copies of the sticker image floats up from the
 * bottom of the container and fades; each one removed is counted (ViewRemoveAnimatorListener) and
 * the callback runs once all are gone.
 */
public final class BatchCounter {
    public final Activity activity;
    public final ViewGroup container;
    public final String sticker;
    public final String caption;
    public final String url;
    public final AsyncCallback callback;
    public int total = 6;
    public int finished;

    public BatchCounter(Activity activity, ViewGroup container, String sticker, String caption, String url, AsyncCallback callback) {
        this.activity = activity;
        this.container = container;
        this.sticker = sticker;
        this.caption = caption;
        this.url = url;
        this.callback = callback;
    }

    public void start() {
        Random random = new Random();
        int size = AppUtils.dpToPx(activity, 48);
        // A container not laid out yet reports 0, so the screen size stands in.
        int width = container.getWidth() > 0 ? container.getWidth() : AppUtils.getScreenSize(activity).x;
        int height = container.getHeight() > 0 ? container.getHeight() : AppUtils.getScreenSize(activity).y;
        for (int i = 0; i < total; i++) {
            ImageView image = new ImageView(activity);
            image.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            // nextInt needs a positive bound. A container narrower than the image gives bound 1,
            // and every x is then 0.
            image.setX(random.nextInt(Math.max(1, width - size)));
            image.setY(height - size);
            container.addView(image);
            if (url != null) {
                ImageLoader.getInstance().loadImage(url, image);
            }
            // Each image starts 150 ms after the one before, so with total 6 the last starts at
            // 750 ms and ends at 2250 ms.
            image.animate().translationY(height / 3f).alpha(0f).setStartDelay(i * 150L).setDuration(1500L)
                    .setListener(new ViewRemoveAnimatorListener(this, image, 2)).start();
        }
    }
}
