package com.mobile.eris.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.mobile.eris.model.Booking;

import app.chat.image.ChatImageDrawable;
import app.util.AppHelper;
import app.util.CrashReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap and drawable helpers (scaling, cropping, rounding, tiles, text badges, files) and the
 * image loads that go through the app's loader (app.storage.ImageLoader). One instance is kept
 * for the Glide request options; the helpers are static.
 */
public final class ImageLoader {
    private static ImageLoader instance;

    /** Options for remote images, cached on disk; local files skip the caches. */
    public final RequestOptions defaultOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    public final RequestOptions cacheOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    // ---------------------------------------------------------------- urls and loads

    /** The url of a person's profile photo, with the extra query (e.g. "smallImage=true&circle=true"). */
    public static String buildProfileImageUrl(Booking person, String query) {
        return AppHelper.getStoredBaseUrl() + "/image?fileId=" + person.getProfilePhotoId()
                + "&avatarId=" + person.getAvatarId() + "&personId=" + person.getPersonId()
                + "&sex=" + person.getSex() + "&" + query;
    }

    /** Loads the image into the callback (a BitmapCallback or DrawableCallback), with the options ("circle", "loadAsBitmap", ...). */
    public static void loadWithCallback(String url, Object callback, String[] options) {
        app.storage.ImageLoader.getInstance().loadImage(url, join(callback, options));
    }

    public static void loadWithOptions(String url, ImageView view, Object... options) {
        app.storage.ImageLoader.getInstance().loadImage(url, join(view, options));
    }

    /** loadWithOptions, as the photo loaders call it (the helper reached through the loader's photoLoader/fetcher). */
    public void load(String url, ImageView view, String[] options) {
        loadWithOptions(url, view, (Object[]) options);
    }

    /** A picture of a chat message (HtmlImageGetter): the callback gets it for its drawable. */
    public void loadImage(String url, ImageView view, int maxFiles, app.chat.image.ChatImageDrawable target, Integer cacheKey, Object callback) {
        app.storage.ImageLoader.getInstance().loadImage(url, callback);
    }

    /** An emoticon for the message field: it is inserted at the cursor once loaded (or goes to callback). */
    public void loadSticker(String url, app.chat.image.ChatImageDrawable target, Object callback) {
        app.storage.ImageLoader.getInstance().loadImage(url, callback != null ? callback : new app.chat.image.PickerCallback(this, target, null, 1));
    }

    /** Loads the picture into a Glide target (StickerManager preloads stickers into PreviewTarget). */
    public void loadInto(String url, ImageView view, com.bumptech.glide.request.target.Target target) {
        com.bumptech.glide.Glide.with(com.mobile.eris.misc.ApplicationExt.getInstance()).load(url).into(target);
    }

    /**
     * A chat wallpaper: the part of the picture that shows between the chat's toolbar (top px) and
     * its input bar (bottom px); a picture too small to cut stays whole.
     */
    public Bitmap applyBackgroundForChatMessage(Bitmap bitmap, int top, int bottom) {
        if (bitmap.getHeight() <= top + bottom) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top - bottom);
    }

    public static void loadGif(String url, ImageView view, Object callback) {
        app.storage.ImageLoader.getInstance().loadGif(url, view, callback);
    }

    /** Shows the story image: the local file when there is one, else its url. */
    public static void loadStoryImage(ImageView view, String localPath, String url, Object callback) {
        String source = localPath != null && new File(localPath).exists() ? localPath : url;
        app.storage.ImageLoader.getInstance().loadImage(source, view, callback);
    }

    public static void loadUrl(ImageView view, String localPath, String url, Object callback) {
        loadStoryImage(view, localPath, url, callback);
    }

    private static Object[] join(Object first, Object[] rest) {
        Object[] all = new Object[(rest == null ? 0 : rest.length) + 1];
        all[0] = first;
        if (rest != null) {
            System.arraycopy(rest, 0, all, 1, rest.length);
        }
        return all;
    }

    /** A local image file decoded so that neither side exceeds maxSize. */
    public static Bitmap loadCachedBitmap(int maxSize, String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > maxSize * 2) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap == null ? null : limitSize(bitmap, maxSize, false, true);
    }

    public static Bitmap loadAssetBitmap(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            CrashReporter.reportSafely(e, false);
            return null;
        }
    }

    /** Fetches an image over the network; call it off the main thread. */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            CrashReporter.reportSafely(e, false);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static Bitmap decodeFile(File file) {
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static Bitmap decodeResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }

    /** Whether an image may still be loaded for this context: an activity must not be finishing or destroyed. */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    // ---------------------------------------------------------------- bitmaps

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The view drawn into a width x height bitmap. */
    public static Bitmap captureView(int width, View view, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        return resizeBitmap(bitmap, width, height, filter);
    }

    /** Scaled to the width, keeping the aspect ratio. */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        int height = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scaled down, keeping the aspect ratio, so that the width (widthOnly) or the larger side is
     * at most max; a smaller bitmap is returned as it is. With recycle the source is recycled
     * when a new bitmap was made.
     */
    public static Bitmap limitSize(Bitmap bitmap, int max, boolean widthOnly, boolean recycle) {
        int side = widthOnly ? bitmap.getWidth() : Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= max) {
            return bitmap;
        }
        float scale = max / (float) side;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /** Scaled to cover height x width and cropped at the centre. */
    public static Bitmap centerCropBitmap(Bitmap bitmap, int height, int width, boolean recycle) {
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        int scaledWidth = Math.max(width, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(height, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
        Bitmap cropped = Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
        if (recycle && bitmap != scaled && bitmap != cropped) {
            bitmap.recycle();
        }
        return cropped;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The bitmap cut into rows x columns tiles, [row][column]. */
    public static Bitmap[][] splitBitmap(Bitmap bitmap, int rows, int columns) {
        Bitmap[][] tiles = new Bitmap[rows][columns];
        int tileWidth = bitmap.getWidth() / columns;
        int tileHeight = bitmap.getHeight() / rows;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                tiles[row][column] = Bitmap.createBitmap(bitmap, column * tileWidth, row * tileHeight, tileWidth, tileHeight);
            }
        }
        return tiles;
    }

    /** Tiles [row][column] put together side by side into one width x height bitmap. */
    public static Bitmap mergeBitmaps(Bitmap[][] tiles, int width, int height) {
        Bitmap merged = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(merged);
        int y = 0;
        for (Bitmap[] row : tiles) {
            int x = 0;
            int rowHeight = 0;
            for (Bitmap tile : row) {
                if (tile != null) {
                    canvas.drawBitmap(tile, x, y, null);
                    x += tile.getWidth();
                    rowHeight = Math.max(rowHeight, tile.getHeight());
                }
            }
            y += rowHeight;
        }
        return merged;
    }

    public static Bitmap mergeTiles(Bitmap[][] tiles, int width, int height) {
        return mergeBitmaps(tiles, width, height);
    }

    /**
     * A number, after its prefix when one is given, drawn in white as text of the given size in
     * pixels, with the Typeface style (1 bold, 3 bold italic).
     */
    public static Bitmap renderNumberBitmap(int style, int number, int textSize, Context context, String prefix) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.defaultFromStyle(style));
        String text = (prefix == null ? "" : prefix) + number;
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, bounds.width() + 4), Math.max(1, bounds.height() + 4), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 2 - bounds.left, 2 - bounds.top, paint);
        return bitmap;
    }

    public static Bitmap renderNumber(int style, int number, int textSize, Context context, String prefix) {
        return renderNumberBitmap(style, number, textSize, context, prefix);
    }

    /** The drawable as a width x height badge with the number written at the left padding. */
    public static Bitmap compositeBadge(Context context, Drawable drawable, int number, int width, int height, int padding) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(height * 0.6f);
        canvas.drawText(String.valueOf(number), padding, (height - paint.ascent() - paint.descent()) / 2, paint);
        return bitmap;
    }

    // ---------------------------------------------------------------- drawables

    public static RoundedBitmapDrawable circleDrawable(Context context, Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCircular(true);
        return drawable;
    }

    /** Rounded corners of the given radius in dp. */
    public static RoundedBitmapDrawable roundedDrawable(Context context, Bitmap bitmap, float radiusDp) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCornerRadius(radiusDp * context.getResources().getDisplayMetrics().density);
        return drawable;
    }

    /** A round copy of the bitmap (a circle of its smaller side). */
    public static Bitmap toCircle(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    /** The drawable as a square bitmap of size pixels. */
    public static BitmapDrawable scaleDrawable(Context context, int size, Drawable drawable) {
        Bitmap bitmap = Bitmap.createScaledBitmap(drawableToBitmap(drawable), Math.max(1, size), Math.max(1, size), true);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static BitmapDrawable scaleIcon(Context context, int size, Drawable drawable) {
        return scaleDrawable(context, size, drawable);
    }

    /** The image styled as the load options ask: "circle", or "radius" and a radius in dp; square corners otherwise. */
    public static RoundedBitmapDrawable applyStyle(ImageLoader host, Bitmap bitmap, ImageView view, String[] options) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
        for (int i = 0; i < options.length; i++) {
            if ("circle".equals(options[i])) {
                drawable.setCircular(true);
            } else if ("radius".equals(options[i]) && i + 1 < options.length) {
                drawable.setCornerRadius(Float.parseFloat(options[i + 1]) * view.getResources().getDisplayMetrics().density);
            }
        }
        return drawable;
    }

    /** A fade from transparent to the drawable, started; null when there is no drawable. */
    public static TransitionDrawable crossFade(ImageLoader host, Drawable drawable, String transitionName) {
        if (drawable == null) {
            return null;
        }
        TransitionDrawable transition = new TransitionDrawable(new Drawable[] {new ColorDrawable(Color.TRANSPARENT), drawable});
        transition.setCrossFadeEnabled(true);
        transition.startTransition(300);
        return transition;
    }

    /**
     * Sizes a chat image to its picture, at most the width of the text it stands in, and lays
     * that text out again so the image shows.
     */
    public static void measureAndLayout(ImageLoader host, ChatImageDrawable target, Integer sessionId) {
        Drawable image = target.image;
        if (image == null) {
            return;
        }
        int width = Math.max(1, image.getIntrinsicWidth());
        int height = Math.max(1, image.getIntrinsicHeight());
        View view = target.view;
        int maxWidth = view != null && view.getWidth() > 0 ? view.getWidth() : width;
        if (width > maxWidth) {
            height = Math.max(1, Math.round(height * (maxWidth / (float) width)));
            width = maxWidth;
        }
        target.applyBounds(0, 0, width, height);
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setText(text.getText());
        } else if (view != null) {
            view.requestLayout();
        }
    }

    // ---------------------------------------------------------------- files

    /** Writes the bitmap to the file: JPEG for .jpg/.jpeg names, PNG otherwise. */
    public static void writeBitmapToFile(Bitmap bitmap, File file) throws java.io.IOException {
        String name = file.getName().toLowerCase();
        Bitmap.CompressFormat format = name.endsWith(".jpg") || name.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
    }

    public static void saveBitmap(Bitmap bitmap, File file) throws java.io.IOException {
        writeBitmapToFile(bitmap, file);
    }

    public static void saveAsPng(Bitmap bitmap, File file) throws java.io.IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
