/*
 * Creates Lottie animation views from asset or URL sources and pulls a still image out of zipped
 * animations. createView applies an AnimationParams to a new view, attaches it to the container
 * and starts loading the composition. CompositionResultListener then sizes the view and plays it.
 * loopingViews is shared state: createView registers views with an infinite repeat count there,
 * and cancelAnimations stops and drops them. loadImage tries decodeFirstBitmap first, and on a
 * miss loads the animation into a detached view and retries through CompositionLoadedListener.
 */
package app.base2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.candy2.UiRunnable;
import app.util.CrashReporter;
import app.util.AppGlobals.Resources2;
import animation.reaction.AnimatorCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class AnimationLoader {

    // Hands the view and its container to the UI thread, if the view is attached somewhere
    public static void moveViewToContainer(AnimationLoader loader, BaseActivity activity, ViewGroup container, View view) {
        if (container != null && view.getParent() != null) {
            // With no activity given, the view's own context is used if it is a BaseActivity, and
            // otherwise the activity that ActivityStack reports as current. view must be non-null,
            // because its parent is read first.
            if (activity == null) {
                if (view.getContext() instanceof BaseActivity) {
                    activity = (BaseActivity) view.getContext();
                } else {
                    activity = ActivityStack.getCurrentActivity();
                }
            }
            activity.runOnUiThread(new UiRunnable(view, 11, container, false));
        }
    }

    public static Bitmap decodeFirstBitmap(BaseActivity activity, String path) {
        Bitmap bitmap;
        ZipInputStream zipIn = null;
        try {
            // URL sources are read only from a local cache file, never from the network. The file
            // name keeps only the path's word characters, because every run of characters such as
            // ':', '/' and '.' is stripped. If no such file exists, zipIn stays null and the
            // result is null.
            if (path.startsWith("http")) {
                String cacheDir = activity.getApplicationContext().getCacheDir().getAbsolutePath() + "/lottie_network_cache";
                String cacheFileName = "lottie_cache_" + path.replaceAll("\\W+", "") + ".zip";
                File file = new File(cacheDir, cacheFileName);
                if (file.exists()) {
                    zipIn = new ZipInputStream(new FileInputStream(file));
                }
            } else {
                InputStream istr = null;
                try {
                    // A missing asset is reported and leaves istr null, so the method ends with
                    // null.
                    istr = activity.getAssets().open(path);
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                // Only .zip assets are scanned. Any other asset that opened is closed at once, so
                // plain animation files yield null.
                if (istr != null && path.endsWith(".zip")) {
                    zipIn = new ZipInputStream(istr);
                } else if (istr != null) {
                    istr.close();
                }
            }
            if (zipIn != null) {
                // Entries are walked in archive order. The first entry whose name contains png,
                // webp, jpg or jpeg anywhere is decoded straight from the zip stream. Returning
                // from inside the loop still runs the finally block, which closes the stream.
                for (ZipEntry ze = zipIn.getNextEntry(); ze != null; ze = zipIn.getNextEntry()) {
                    String filename = ze.getName();
                    boolean isImage = filename.contains(".png") || filename.contains(".webp") || filename.contains(".jpg") || filename.contains(".jpeg");
                    if (isImage) {
                        bitmap = BitmapFactory.decodeStream(zipIn);
                        return bitmap;
                    } else {
                        zipIn.closeEntry();
                    }
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        } finally {
            if (zipIn != null) {
                try {
                    zipIn.close();
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
            }
        }
        return null;
    }
    /**
     * Raw list of LottieAnimationView elements that were started with repeat count -1.
     */
    public final ArrayList loopingViews = new ArrayList<>();
    public static final AnimationLoader INSTANCE = new AnimationLoader();

    /**
     * Returns the new view, already added to params.container when one is given, or null if any
     * step throws. Null minWidth and minHeight are written back into params as WRAP_CONTENT, so
     * the caller's object is changed.
     */
    public final LottieAnimationView createView(AnimationParams params) {
        LottieAnimationView view = new LottieAnimationView(params.activity);
        try {
            view.setFailureListener(new DismissListener(0));
            if (params.minWidth == null) {
                params.minWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            if (params.minHeight == null) {
                params.minHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            boolean isLive = params.activity instanceof LiveVideoBroadcastActivity;
            ViewGroup container = params.container;
            if (container != null) {
                // Layout params are chosen by container type, and other container types get
                // whatever addView supplies. In the live broadcast activity, centering is
                // horizontal only.
                if (container instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(params.minWidth, params.minHeight);
                    if (params.centered) {
                        if (!isLive) {
                            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        } else {
                            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        }
                    }
                    view.setLayoutParams(lp);
                    // lp is the same object the view already holds, so setting margins after
                    // setLayoutParams still takes effect.
                    if ("FA".equals(params.layoutMode)) {
                        int margin = Resources2.dpToPx(params.activity, 10);
                        lp.setMargins(margin, 0, margin, 0);
                    }
                } else if (container instanceof LinearLayout) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(params.minWidth, params.minHeight);
                    if (params.centered) {
                        lp.gravity = Gravity.CENTER_HORIZONTAL;
                    }
                    view.setLayoutParams(lp);
                }
            }
            if (container != null) {
                container.addView(view);
            }
            if (params.repeatCount != null) {
                // Lottie treats -1 as infinite. Every tracked looping view is cancelled and
                // removed first, so the list holds only this newest one.
                if (params.repeatCount == -1) {
                    cancelAnimations(null);
                    this.loopingViews.add(view);
                }
                view.setRepeatCount(params.repeatCount);
            }
            if (params.speed != null) {
                view.setSpeed(params.speed);
            }
            if (params.delayMillis != null) {
                // new Handler() binds to the calling thread's looper, so outside the live activity
                // this must run on a thread that has one.
                Handler handler = (!isLive) ? new Handler() : ((LiveVideoBroadcastActivity) params.activity).getMainHandler();
                handler.postDelayed(new ContactSearchWatcher(view, 1), params.delayMillis);
            }
            view.addAnimatorListener(new AnimatorCallback(2, view, this, params));
            // Loading is asynchronous. Non-URL sources are assets under lottie/, and
            // CompositionResultListener applies margins and starts playback when the composition
            // arrives.
            LottieTask task = (params.source.startsWith("http")) ? LottieCompositionFactory.fromUrl(params.activity, params.source) : LottieCompositionFactory.fromAsset(params.activity, "lottie/" + params.source);
            task.addListener(new CompositionResultListener(isLive, params, view));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return null;
        }
        return view;
    }

    /**
     * A null view cancels and removes every tracked animation, while a non-null view affects only
     * entries equal to it. An empty list returns at once.
     */
    public final void cancelAnimations(LottieAnimationView view) {

        if (this.loopingViews != null) {
            try {

                if (loopingViews.size() <= 0)
                    return ;

                Iterator iterator = loopingViews.iterator();

                while(true) {
                    LottieAnimationView result;
                    // The do-while skips entries that do not match, and the method returns when
                    // the iterator runs out. Removal goes through the iterator, so the list can
                    // shrink during the walk.
                    do {
                        if (!iterator.hasNext()) {
                            return ;
                        }

                        Object element = iterator.next();
                        result = ((LottieAnimationView)element);
                    } while(view != null && !view.equals(result));

                    result.cancelAnimation();
                    iterator.remove();
                }
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
    }

    /**
     * On a miss, the animation is loaded into a view that is never attached, and
     * CompositionLoadedListener repeats the archive lookup after the composition loads. If neither
     * attempt finds an image, callback is not called here.
     */
    public final void loadImage(BaseActivity activity, String path, AsyncCallback callback) {

        // The prefix is added once, so decodeFirstBitmap, setAnimation and the retry all use the
        // same asset path.
        if (!path.startsWith("http")) {
            path = "lottie/" + path;
        }

        Bitmap firstFrame = decodeFirstBitmap(activity, path);
        if (firstFrame != null) {
            callback.onSuccesfull(firstFrame);
        } else {
            LottieAnimationView view = new LottieAnimationView(activity);
            view.setFailureListener(new DismissListener(1));
            view.addLottieOnCompositionLoadedListener(new CompositionLoadedListener(this, activity, path ,callback));
            if (path.startsWith("http")) {
                view.setAnimationFromUrl(path);
            } else {
                view.setAnimation(path);
            }
        }
    }

}
