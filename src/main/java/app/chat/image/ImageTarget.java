/*
 * Glide target that applies a loaded resource in one of three ways chosen by operation. The
 * meaning of view and extra changes with the operation. With KIND_FROM_BITMAP or KIND_FROM_FILE,
 * view is a GifImageView and extra a DrawableCallback, and both receive a bitmap drawable or a GIF
 * decoded from a file. Any other operation treats view as a BitmapCallback and extra as a String
 * array of rounding options, and turns the drawable into a plain or rounded bitmap.
 */
package app.chat.image;

import app.base2.ActivityStack;
import app.base2.BitmapCallback;
import app.util.CrashReporter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mobile.eris.activity.ImageLoader;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public final class ImageTarget extends SimpleTarget {

    public final Object view;
    public final Object extra;
    public final int operation;
    public static final int KIND_FROM_BITMAP = 0;
    public static final int KIND_FROM_FILE = 1;

    public ImageTarget(Object view, Object extra, int operation) {
        this.operation = operation;
        this.view = view;
        this.extra = extra;
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        switch (operation) {
            case KIND_FROM_BITMAP:
                Bitmap loadedBitmap = (Bitmap) resource;
                try {
                    GifImageView imageView = (GifImageView) view;
                    // Either the view or the callback may be null; each is used only when present,
                    // so a caller can ask for just one of them.
                    if (imageView != null) {
                        imageView.setImageBitmap(loadedBitmap);
                    }
                    DrawableCallback drawableCallback = (DrawableCallback) extra;
                    if (drawableCallback != null) {
                        drawableCallback.onDrawableReady(new BitmapDrawable(loadedBitmap));
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, true);
                }
                break;
            case KIND_FROM_FILE:
                File gifFile = (File) resource;
                if (gifFile != null) {
                    try {
                        // The GIF is decoded from the downloaded file; a decode failure shows its
                        // message in a snackbar and is logged.
                        GifDrawable gifDrawable = new GifDrawable(gifFile);
                        GifImageView imageView = (GifImageView) view;
                        if (imageView != null) {
                            imageView.setImageDrawable(gifDrawable);
                        }
                        DrawableCallback drawableCallback = (DrawableCallback) extra;
                        if (drawableCallback != null) {
                            drawableCallback.onDrawableReady(gifDrawable);
                        }
                    } catch (Exception ex) {
                        ActivityStack.getTopActivity().showSnackBar(ex.getMessage());
                        CrashReporter.instance.log(ex, false);
                    }
                }
                break;
            default:
                Drawable drawable = (Drawable) resource;
                // Options: "loadAsBitmap" returns the raw bitmap, "circle" makes it circular,
                // "rounded" uses a 55 radius, "radius" parses the second entry, and anything else
                // uses 25. For example, {"radius", "12.5"} gives a corner radius of 12.5. A null
                // or empty array, or a bad number, throws inside the try and is only logged.
                String[] roundOptions = (String[]) extra;
                BitmapCallback callback = (BitmapCallback) view;
                try {
                    Bitmap bitmap = ImageLoader.drawableToBitmap(drawable);
                    if ("loadAsBitmap".equals(roundOptions[0])) {
                        callback.onBitmapReady(bitmap);
                    } else {
                        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(ActivityStack.getTopActivity().getResources(), bitmap);
                        if ("circle".equals(roundOptions[0])) {
                            rounded.setCircular(true);
                        } else {
                            float defaultCorner = 25.0f;
                            if (roundOptions[0].equals("rounded")) {
                                defaultCorner = 55.0f;
                            }
                            float radius = "radius".equals(roundOptions[0]) ? Float.parseFloat(roundOptions[1]) : defaultCorner;
                            rounded.setCornerRadius(radius);
                        }
                        callback.onSuccesfull(rounded);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.log(ex, false);
                }
                break;
        }
    }
}
