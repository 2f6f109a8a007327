/*
 * Loads remote and bundled images into views through Glide and does in-memory bitmap and
 * camera-frame conversions. The public download methods build or take a URL and pick a Glide
 * target: a custom bitmap callback, a circular-crop view target, or the view itself. They all
 * funnel into remoteExecuteWidth, which rewrites image-server URLs and chooses blur, placeholder
 * and transition options. Gift and GIF loading prefers a matching file under the app's gifs assets
 * before going to the network. The static helpers convert NV21 camera frames, crop, recompress and
 * encode bitmaps, and fetch raw URL bytes or bitmaps on the calling thread.
 */
package com.mobile.eris.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.common.ActivityStateManager;
import com.mobile.eris.misc.ActivityUtil;
import com.mobile.eris.misc.CommonUtil;
import com.mobile.eris.misc.DateUtil;
import com.mobile.eris.misc.ExceptionHandler;
import com.mobile.eris.misc.ScreenUtil;
import com.mobile.eris.misc.StringUtil;
import com.mobile.eris.model.Person;
import com.mobile.eris.msg.ChatListAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ImageUtil {
    /**
     * Set only by the activity constructor. Read by cropImageView when toDp is true and by the
     * circle branch of downloadImage(String, ImageView, String...), so those paths need an
     * instance built with an activity.
     */
    MainActivity mainActivity;
    /**
     * Built with the no-argument constructor, so mainActivity stays null on this shared instance.
     */
    static ImageUtil instance = new ImageUtil();
    /**
     * Used only for network GIF downloads in downloadImageAsGif. The memory cache is skipped, but
     * Glide may still cache the file on disk.
     */
    RequestOptions giftOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true);
    /**
     * Shared by every bitmap and view load that is not blurred. A failed load shows icon_about_me
     * instead of leaving the view empty.
     */
    RequestOptions defaultOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(R.drawable.icon_about_me);
    int targetWidth;
    int targetHeight;

    public ImageUtil() {
    }

    public static ImageUtil getInstance() {
        return instance;
    }

    public ImageUtil(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Targets are checked in a fixed order: bitmapTarget first, then target, then imageView, and
     * only the first non-null one is loaded. A null URL or a finishing current activity ends the
     * call with nothing loaded. Any exception is passed to ExceptionHandler instead of being
     * thrown to the caller.
     */
    private void remoteExecuteWidth(final String url, final ImageView imageView, final SimpleTarget<Bitmap> bitmapTarget, final BitmapImageViewTarget target) {
        try {
            if (url == null) {
                return;
            }
            final BaseActivity currentActivity = ActivityStateManager.getInstance().getCurrentActivity();
            if (currentActivity.isFinishing()) {
                return;
            }
            // With no view, the current activity is the Glide context, so the request is tied to
            // that activity's lifecycle.
            Context context = imageView != null ? imageView.getContext() : currentActivity;

            boolean shouldTransition = true;
            // URLs that go through the image server's "/image?" endpoint get a cache=true query
            // parameter added. A URL containing "adult=true" is blurred later in the
            // bitmap-callback path.
            boolean isImageLoading = url.indexOf("/image?") != -1;
            boolean isAdult = url.indexOf("adult=true") != -1;
            String cacheImageUrl = url;
            if (isImageLoading) {
                // Avoids an empty "&&" pair. For example, "…/image?fileId=5&" becomes
                // "…/image?fileId=5&cache=true", and "…/image?fileId=5" becomes
                // "…/image?fileId=5&cache=true".
                if (url.endsWith("&")) {
                    cacheImageUrl += "cache=true";
                } else {
                    cacheImageUrl += "&cache=true";
                }
                boolean isNullFileId = cacheImageUrl.indexOf("fileId=null") != -1;
                // A profile with no photo asks for fileId=null. In that case the cross-fade is
                // turned off for direct ImageView loads.
                if (isNullFileId) {
                    shouldTransition = false;
                }
            }
            if (bitmapTarget != null) {
                // The blur is applied as a Glide transform. With the RESOURCE disk strategy, the
                // blurred result is what gets cached, not the source image.
                if (isAdult) {
                    RequestOptions options =
                            new RequestOptions()
                                    .transforms(new BlurTransform(context, cacheImageUrl))
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    Glide.with(context)
                            .asBitmap()
                            .load(cacheImageUrl)
                            .apply(options)
                            .into(bitmapTarget);
                } else {
                    // Views tagged "notification" load through the application context, so the
                    // request is not bound to the current activity's lifecycle.
                    if (imageView != null && imageView.getTag() != null && "notification".equals(imageView.getTag())) {
                        context = currentActivity.getApplicationContext();
                    }
                    Glide
                            .with(context)
                            .asBitmap()
                            .load(cacheImageUrl)
                            .apply(defaultOptions)
                            .into(bitmapTarget);
                }
            } else if (target != null) {
                Glide
                        .with(context)
                        .asBitmap()
                        .load(cacheImageUrl)
                        .apply(defaultOptions)
                        .into(target);
            } else if (imageView != null) {
                Context glideContext = imageView.getContext();
                // The photo stack view never cross-fades, even when a transition would otherwise
                // be used.
                if (shouldTransition && imageView.getId() != R.id.photo_stack_img) {
                    Glide.with(glideContext)
                            .load(cacheImageUrl)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .apply(defaultOptions).into(imageView);
                } else {
                    Glide.with(glideContext)
                            .load(cacheImageUrl)
                            .apply(defaultOptions)
                            .into(imageView);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Keeps the full width and cuts height from the bottom so the bitmap is no taller than the
     * target aspect ratio allows. Example: a 1080 px wide bitmap with targetWidth 360 and
     * maxHeight 240 gives 1080*240/360 = 720. A 1080x1500 source becomes 1080x720 taken from the
     * top. With toDp, both bounds are first divided by screen density. A targetWidth of 0 throws
     * inside the try, so the source bitmap is returned unchanged.
     */
    public Bitmap cropImageView(Bitmap srcBmp, int targetWidth, int maxHeight, boolean toDp) {
        if (srcBmp != null) {
            try {
                int width = srcBmp.getWidth();
                int height = srcBmp.getHeight();
                if (toDp) {
                    targetWidth = Math.round(targetWidth / mainActivity.getResources().getDisplayMetrics().density);
                    maxHeight = Math.round(maxHeight / mainActivity.getResources().getDisplayMetrics().density);
                }
                // The product and division are done in int arithmetic before rounding, so any
                // fraction is already truncated.
                int targetHeight = Long.valueOf(Math.round((width * maxHeight) / targetWidth)).intValue();
                if (height > targetHeight) {
                    height = targetHeight;
                }
                return Bitmap.createBitmap(srcBmp, 0, 0, width, height);
            } catch (Exception e) {
                ExceptionHandler.getInstance().handle(e);
            }
        }
        return srcBmp;
    }

    /**
     * The output is the same size as the input. The source is drawn shifted down by top over a
     * black fill, so a black band of that height appears at the top and the same number of bottom
     * rows fall outside the canvas. The left argument is not read.
     */
    public Bitmap addPadding(Bitmap bitmap, int left, int top) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        RectF dstRectF = new RectF(0, top, width, top + height);
        Bitmap dstBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(bitmap, null, dstRectF, null);
        return dstBitmap;
    }

    /**
     * Height comes before width in the parameters. The larger of the two scale factors is used, so
     * the scaled image covers the whole output, and the overflow is split evenly on both sides.
     * Example: a 200x100 source into 100x100 gives xScale 0.5 and yScale 1. Scale 1 is used, so
     * the image is drawn 200x100 at left -50, and 50 px is cut from each side.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        if (source == null) {
            return source;
        }
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);
        return dest;
    }

    /**
     * params[0] is the mode chosen by the caller. Cropping happens only when exactly four params
     * are given, params[1] is "profilePage" or "wallpaper", and params[2] and params[3] are
     * integer width and height strings. A non-numeric size throws inside the callback and is
     * handed to ExceptionHandler, so the view is not updated.
     */
    public void loadAsBitmap(String remoteImageUrl, final ImageView imageView, final String... params) throws Exception {
        remoteExecuteWidth(remoteImageUrl, imageView, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        try {
                            Bitmap bitmap = resource;
                            if (params.length == 4 && ("profilePage".equals(params[1]) || "wallpaper".equals(params[1]))) {
                                int targetWidth = Integer.parseInt(params[2]);
                                int targetHeight = Integer.parseInt(params[3]);
                                bitmap = cropImageView(bitmap, targetWidth, targetHeight, true);
                            }
                            if (imageView != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        } catch (Exception e) {
                            ExceptionHandler.getInstance().handle(e);
                        }
                    }
                },
                null);
    }

    /**
     * The profile URL carries the photo id, avatar id, person id and sex, plus a caller-supplied
     * hash appended as the last query segment. The "/image?" handling in remoteExecuteWidth
     * depends on the server_image_profile path. params[0] selects the mode: "loadAsBitmap" passes
     * the whole params array on to loadAsBitmap, "circle" rounds the bitmap, and anything else, or
     * no params, loads straight into the view.
     */
    public void downloadImage(Person person, String hash, final ImageView imageView, final String... params) throws Exception {
        String url = CommonUtil.getBaseUrl()
                + StringUtil.getString(R.string.server_image_profile)
                + "?fileId=" + person.getProfilePhotoId()
                + "&avatarId=" + person.getAvatarId()
                + "&personId=" + person.getId()
                + "&sex=" + person.getSex()
                + "&" + hash;

        if (params != null && params.length > 0 && "loadAsBitmap".equals(params[0])) {
            loadAsBitmap(url, imageView, params);
        } else if (params != null && params.length > 0 && "circle".equals(params[0])) {
            remoteExecuteWidth(url, imageView, null, new BitmapImageViewTarget(imageView) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(imageView.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    imageView.setImageDrawable(circularBitmapDrawable);
                }
            });
        } else {
            remoteExecuteWidth(url, imageView, null, null);
        }
    }

    /**
     * Only a BitmapDrawable can be recycled here. Any other drawable type fails the cast, and that
     * exception is passed to ExceptionHandler. A recycled bitmap must not be drawn again, so the
     * view needs a new image before its next draw.
     */
    private void recyclePreviousImage(ImageView imageView) {
        try {
            if (imageView != null && imageView.getDrawable() != null) {
                Bitmap oldBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                if (oldBitmap != null && !oldBitmap.isRecycled()) {
                    oldBitmap.recycle();
                }
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * The loaded bitmap replaces the placeholder's inner drawable, the bounds are recomputed from
     * its size, and the host view is refreshed. The order matters, because updateView should see
     * the new bounds. With no ImageView, the request runs under the current activity.
     */
    public void downloadImage(String remoteImageUrl, final URLDrawable urlDrawable) throws Exception {
        remoteExecuteWidth(remoteImageUrl, null, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        urlDrawable.drawable = new BitmapDrawable(urlDrawable.getView().getResources(), resource);
                        setDrawableBounds(urlDrawable);
                        urlDrawable.updateView();
                    }
                },
                null);
    }

    /**
     * Callback handed the drawable once a gift image is ready. It receives a BitmapDrawable in
     * bitmap mode and a GifDrawable in animated mode.
     */
    public interface GiftLoader {
        void onGiftLoaded(Drawable giftDrawable);
    }

    /**
     * "loadAsBitmap" as params[0] shows a still first frame through a Bitmap target. Otherwise the
     * GIF file is downloaded and played as a GifDrawable. The target is created before the source
     * is chosen, so the same callback serves both asset and network loads. gifImageView supplies
     * the Glide context on every path, so it must be non-null.
     */
    public void downloadImageAsGif(String remoteImageUrl, final GifImageView gifImageView, final GiftLoader giftLoader, final String... params) throws Exception {
        try {
            final boolean loadAsBitmap;
            SimpleTarget<?> target;
            if (params != null && params.length > 0 && "loadAsBitmap".equals(params[0])) {
                loadAsBitmap = true;
                target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        try {
                            if (gifImageView != null) {
                                gifImageView.setImageBitmap(resource);
                            }
                            if (giftLoader != null) {
                                // The one-argument BitmapDrawable constructor does not take a
                                // Resources, so the drawable is not scaled for screen density.
                                Drawable drawable = new BitmapDrawable(resource);
                                giftLoader.onGiftLoaded(drawable);
                            }
                        } catch (Exception e) {
                            ExceptionHandler.getInstance().handle(e);
                        }
                    }
                };
            } else {
                loadAsBitmap = false;
                target = new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        if (resource != null) {
                            try {
                                GifDrawable gifDrawable = new GifDrawable(resource);
                                gifImageView.setImageDrawable(gifDrawable);
                                if (giftLoader != null) {
                                    giftLoader.onGiftLoaded(gifDrawable);
                                }
                            } catch (Exception e) {
                                // A GIF that cannot be decoded is shown to the user as a snackbar
                                // and reported as a soft error, not as a crash.
                                ActivityStateManager.getInstance().getCurrentActivity().showSnackBar(e.getMessage());
                                ExceptionHandler.getInstance().handleSoft(e);
                            }
                        }
                    }
                };
            }

            // The last path segment of the URL is looked up under assets/gifs. For example,
            // ".../x/rose.gif" checks "gifs/rose.gif", so bundled gifts never hit the network.
            String assetName = "gifs/" + remoteImageUrl.substring(remoteImageUrl.lastIndexOf("/") + 1);
            if (isAssetExists(assetName)) {
                String assetPath = "file:///android_asset/" + assetName;
                Uri uri = Uri.parse(assetPath);
                if (loadAsBitmap) {
                    Glide.with(gifImageView.getContext())
                            .asBitmap()
                            .load(uri)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .signature(new ObjectKey(DateUtil.getCurrentDateInMillis()))
                            .skipMemoryCache(true)
                            .into((SimpleTarget<Bitmap>) target);
                } else {
                    Glide.with(gifImageView.getContext())
                            .load(uri)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .signature(new ObjectKey(DateUtil.getCurrentDateInMillis()))
                            .skipMemoryCache(true)
                            .downloadOnly((SimpleTarget<File>) target);
                }
            } else {
                if (loadAsBitmap) {
                    Glide.with(gifImageView.getContext())
                            .asBitmap()
                            .load(remoteImageUrl)
                            .apply(defaultOptions)
                            .into((SimpleTarget<Bitmap>) target);
                } else {
                    Glide.with(gifImageView.getContext())
                            .load(remoteImageUrl)
                            .apply(giftOptions)
                            .downloadOnly((SimpleTarget<File>) target);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handle(e);
        }
    }

    /**
     * Returns true only if AssetManager can open the file. Opening a missing asset throws, and
     * that falls through to false.
     */
    private boolean isAssetExists(String name) {
        InputStream in = null;
        try {
            in = ActivityUtil.getInstance().getMainActivity().getResources().getAssets().open(name);
            if (in != null) {
                return true;
            }
        } catch (Exception e) {
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Intrinsic sizes are treated as dp and turned into pixels at the end. ratioWidth is really a
     * maximum height in dp. Later type checks override earlier ones, so emotion wins over sticker,
     * and sticker wins over attachment. An emotion with an emoticon handler gets half the emotion
     * limit.
     */
    private void setDrawableBounds(URLDrawable urlDrawable) {
        int reqWidth = urlDrawable.drawable.getIntrinsicWidth();
        int reqHeight = urlDrawable.drawable.getIntrinsicHeight();

        int ratioWidth = -1;
        if (urlDrawable.isAttachment()) {
            ratioWidth = ChatListAdapter.attachmentMaxHeightDp;
        }
        if (urlDrawable.isSticker()) {
            ratioWidth = ChatListAdapter.stickerMaxHeightDp;
        }
        if (urlDrawable.isEmotion()) {
            if (urlDrawable.emoticonHandler != null) {
                int maxHeightPixelDp = ChatListAdapter.emotionMaxHeightDp;
                ratioWidth = (int) Math.round(((double) maxHeightPixelDp) * 0.5);
            } else {
                ratioWidth = ChatListAdapter.emotionMaxHeightDp;
            }
        }

        if (urlDrawable.isAttachment()) {
            // A 1x1 attachment image is replaced with round_background and marked as deleted. The
            // bounds below are still computed from the original 1x1 size.
            if (reqWidth == 1 && reqHeight == 1) {
                Drawable deletedImage = urlDrawable.getView().getResources().getDrawable(R.drawable.round_background);
                urlDrawable.drawable = deletedImage;
                urlDrawable.setDeletedImage(true);
            }
        }

        int rl = 0;
        int rt = 0;
        int rr = reqWidth;
        int rb = reqHeight;
        // Images taller than the limit are scaled down to it, keeping the aspect ratio. Example: a
        // sticker at 300x240 with a 120 limit gets rr = 300*120/240 = 150 and rb = 120.
        // Attachments are also scaled up when they are shorter than the limit. Other types keep
        // their size in that case.
        if (ratioWidth > 0) {
            if (reqHeight > 0) {
                if (reqHeight > ratioWidth) {
                    rr = (reqWidth * ratioWidth) / reqHeight;
                    rb = ratioWidth;
                    if (urlDrawable.isAttachment()) {
                        // Attachments wider than the screen width in dp minus 80 are clamped to
                        // that width. rl becomes negative by the overflow, so the bounds start
                        // left of zero.
                        int layoutWidth = ScreenUtil.getScreenSize(urlDrawable.getView().getContext()).x;
                        layoutWidth = ScreenUtil.getDp(urlDrawable.getView().getContext(), layoutWidth) - 80;
                        if (rr > layoutWidth) {
                            rl = layoutWidth - rr;
                            rr = layoutWidth;
                        }
                    }
                } else {
                    if (urlDrawable.isAttachment()) {
                        rr = (reqWidth * ratioWidth) / reqHeight;
                        rb = ratioWidth;
                    }
                }
            }
        }

        // Each bound is converted from dp to pixels. The same rectangle is set on both the inner
        // drawable and the wrapper, so the wrapper reports the size of what it draws.
        rl = ScreenUtil.getPixel(urlDrawable.getView().getContext(), rl);
        rt = ScreenUtil.getPixel(urlDrawable.getView().getContext(), rt);
        rr = ScreenUtil.getPixel(urlDrawable.getView().getContext(), rr);
        rb = ScreenUtil.getPixel(urlDrawable.getView().getContext(), rb);

        urlDrawable.drawable.setBounds(rl, rt, rr, rb);
        urlDrawable.setBounds(rl, rt, rr, rb);
    }

    /**
     * Treats the loaded bitmap's intrinsic size as dp, converts it to pixels, clamps it to the
     * view's maxWidth and maxHeight, and sets the layout params to that size. The view is not
     * passed to remoteExecuteWidth, so Glide is bound to the current activity instead of the view.
     */
    public void downloadImageAndFitSize(String remoteImageUrl, final ImageView imageView) throws Exception {
        remoteExecuteWidth(remoteImageUrl, null, new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        if (imageView != null) {
                            Drawable drawable = new BitmapDrawable(imageView.getResources(), resource);
                            int realIntrinsicWidthDp = drawable.getIntrinsicWidth();
                            int realIntrinsicHeightDp = drawable.getIntrinsicHeight();
                            int pixelWidth = ScreenUtil.getPixel(imageView.getContext(), realIntrinsicWidthDp);
                            int pixelHeight = ScreenUtil.getPixel(imageView.getContext(), realIntrinsicHeightDp);
                            int maxWidth = 0;
                            int maxHeight = 0;
                            // On API levels below 16, both limits stay 0.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                maxWidth = imageView.getMaxWidth();
                                maxHeight = imageView.getMaxHeight();
                            }
                            pixelWidth = pixelWidth > maxWidth ? maxWidth : pixelWidth;
                            pixelHeight = pixelHeight > maxHeight ? maxHeight : pixelHeight;
                            drawable.setBounds(0, 0, pixelWidth, pixelHeight);

                            // Writing the layout params directly does not request a new layout by
                            // itself. The setImageDrawable call after it is what lets the view
                            // update.
                            imageView.getLayoutParams().width = pixelWidth;
                            imageView.getLayoutParams().height = pixelHeight;
                            imageView.setImageDrawable(drawable);
                        }
                    }
                },
                null);
    }

    /**
     * The "circle" branch builds its rounded drawable from mainActivity's resources, so it needs
     * an instance created with an activity. If params[0] is neither "loadAsBitmap" nor "circle",
     * nothing is loaded.
     */
    public void downloadImage(String remoteImageUrl, final ImageView imageView, final String... params) throws Exception {
        if (params != null && params.length > 0) {
            if ("loadAsBitmap".equals(params[0])) {
                loadAsBitmap(remoteImageUrl, imageView, params);
            } else if ("circle".equals(params[0])) {
                remoteExecuteWidth(remoteImageUrl, imageView, null, new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mainActivity.getApplicationContext().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }
        } else {
            remoteExecuteWidth(remoteImageUrl, imageView, null, null);
        }
    }

    /**
     * Looks up a drawable resource id by name in this app's package. Resources.getIdentifier
     * returns 0 when no resource has that name.
     */
    public int getDrawable(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName,
                "drawable", context.getPackageName());
    }

    /**
     * Below API 17, the frame goes through a JPEG round trip at quality 50, which is lossy. From
     * API 17 on, the RenderScript YUV-to-RGB intrinsic converts it directly. In that path the
     * input allocation is a flat byte array as long as rawData, so rawData must hold a full NV21
     * frame for the given width and height.
     */
    public static Bitmap fromNV21toRGB(byte[] rawData, int width, int height) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            YuvImage yuvImage = new YuvImage(rawData, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), 50, out);
            byte[] imageBytes = out.toByteArray();
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } else {
            RenderScript rs = RenderScript.create(ActivityUtil.getInstance().getMainActivity());
            Script colorConverter = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));

            Type.Builder yuvType = new Type.Builder(rs, Element.U8(rs))
                    .setX(rawData.length);
            Allocation in = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);

            Type.Builder rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs))
                    .setX(width)
                    .setY(height);
            Allocation out = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);
            in.copyFrom(rawData);
            ((ScriptIntrinsicYuvToRGB) colorConverter).setInput(in);
            ((ScriptIntrinsicYuvToRGB) colorConverter).forEach(out);
            // The output allocation is width by height RGBA. copyTo fills an ARGB_8888 bitmap of
            // the same size, and every RenderScript object is destroyed once the pixels are
            // copied.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            out.copyTo(bitmap);
            in.destroy();
            out.destroy();
            colorConverter.destroy();
            rs.destroy();
            return bitmap;
        }
    }

    /**
     * Downsamples an NV21 frame by 8 on each axis. The luma step keeps every 8th pixel of every
     * 8th row. The chroma step keeps one VU pair every 16 bytes in every 8th chroma row. Example:
     * 640x480 gives an output of 80*480/8*3/2 = 7200 bytes, made of 4800 luma bytes plus 30 rows
     * of 40 pairs.
     */
    public static byte[] quadYuv420(byte[] byteData, int width, int height) {
        int scaledWidth = width / 8;
        byte[] scaledRawBytes = new byte[scaledWidth * height / 8 * 3 / 2];
        int bCounter = 0;
        for (int y = 0; y < height; y += 8) {
            for (int x = 0; x < width; x += 8) {
                int rawPosition = y * width + x;
                scaledRawBytes[bCounter] = byteData[rawPosition];
                bCounter ++;
            }
        }
        for (int y = 0; y < height/2; y += 8) {
            for (int x = 0; x < width; x += 16) {
                if (bCounter < scaledRawBytes.length) {
                    // In NV21, the interleaved VU plane starts right after the width*height luma
                    // bytes. The two bytes at rawPosition form one VU pair.
                    int rawPosition = (width * height + y * width) + x;
                    scaledRawBytes[bCounter] = byteData[rawPosition];
                    bCounter ++;
                    scaledRawBytes[bCounter] = byteData[rawPosition + 1];
                    bCounter ++;
                }
            }
        }
        return scaledRawBytes;
    }

    /**
     * Uses the same sampling as quadYuv420, but with integer ratios taken from the requested size.
     * Example: 640x480 to 320x240 gives ratio 2 on each axis and an output of 320*240*3/2 = 115200
     * bytes. Writes past either array are skipped, but the counter still advances, so any skipped
     * slot stays 0.
     */
    public static byte[] scaleNV21(byte[] byteData, int originalWidth, int originalHeight, int scaledWidth, int scaledHeight) {
        int ratioWidth = originalWidth / scaledWidth;
        int ratioHeight = originalHeight / scaledHeight;
        byte[] scaledRawBytes = new byte[originalWidth / ratioWidth * originalHeight / ratioHeight * 3 / 2];
        int bCounter = 0;
        for (int y = 0; y < originalHeight; y += ratioHeight) {
            for (int x = 0; x < originalWidth; x += ratioWidth) {
                int rawPosition = y * originalWidth + x;
                if(bCounter < scaledRawBytes.length && rawPosition < byteData.length) {
                    scaledRawBytes[bCounter] = byteData[rawPosition];
                }
                bCounter ++;
            }
        }
        for (int y = 0; y < originalHeight / 2; y += ratioHeight) {
            for (int x = 0; x < originalWidth; x += ratioWidth * 2) {
                int rawPosition = originalWidth * originalHeight + y * originalWidth + x;
                if (bCounter < scaledRawBytes.length && rawPosition < byteData.length) {
                    scaledRawBytes[bCounter] = byteData[rawPosition];
                }
                bCounter ++;
                rawPosition ++;
                if (bCounter < scaledRawBytes.length && rawPosition < byteData.length) {
                    scaledRawBytes[bCounter] = byteData[rawPosition];
                }
                bCounter ++;
            }
        }
        return scaledRawBytes;
    }

    /**
     * Blocks on the network, so it must run off the main thread. Any failure, including an
     * undecodable stream, ends with null. The stream and connection are always released in the
     * finally block.
     */
    public Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Throwable ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    public String getServertUrl(Context baseContext) {
        String baseUrl = CommonUtil.getBaseUrl();
        int pos = baseUrl.indexOf("://") + 3;
        int idx = baseUrl.indexOf("/", pos);
        if (idx == -1) {
            idx = baseUrl.indexOf("?", pos);
        } else {
            idx = baseUrl.indexOf("/", idx + 1);
        }
        if (idx == -1) {
            idx = baseUrl.indexOf("?", idx + 1);
        }
        if (idx == -1) {
            idx = baseUrl.length();
        }
        return baseUrl.substring(0, idx);
    }

    /**
     * Reads the whole GET response into memory in 1 KB chunks and returns the bytes. Any error
     * goes to ExceptionHandler and the method returns null.
     */
    public byte[] getUrlData(String src) {
        InputStream is = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.connect();

            is = connection.getInputStream();
            if (is != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int readBytes = -1;
                while (true) {
                    readBytes = is.read(buffer, 0, buffer.length);
                    if (readBytes == -1) {
                        break;
                    }
                    baos.write(buffer, 0, readBytes);
                }
                baos.flush();
                return baos.toByteArray();
            } else {
                return null;
            }
        } catch (Throwable e) {
            ExceptionHandler.getInstance().handle(e);
        } finally {
            try {
                is.close();
            } catch (Throwable e) {
            }
            is = null;
        }

        return null;
    }

    /**
     * Cuts the largest centered square. Example: 400x300 starts at x = 200 - 150 = 50 and is 300
     * wide. A portrait image is cut vertically in the same way.
     */
    public static Bitmap centerCropBitmap(Bitmap source) {
        Bitmap target;
        if (source.getWidth() >= source.getHeight()) {
            target = Bitmap.createBitmap(
                    source,
                    source.getWidth() / 2 - source.getHeight() / 2,
                    0,
                    source.getHeight(),
                    source.getHeight()
            );
        } else {
            target = Bitmap.createBitmap(
                    source,
                    0,
                    source.getHeight() / 2 - source.getWidth() / 2,
                    source.getWidth(),
                    source.getWidth()
            );
        }
        return target;
    }

    /**
     * Encodes to JPEG at the given quality, 0 to 100, and decodes the result. The new bitmap is a
     * different object with compression loss and no alpha.
     */
    public static Bitmap changeImageQuality(Bitmap source, int quality) {
        Bitmap target;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        InputStream is = new ByteArrayInputStream(stream.toByteArray());
        target = BitmapFactory.decodeStream(is);
        return target;
    }

    public static Bitmap toBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect on the output.
     */
    public static byte[] toByte(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Returns null for a missing file or any read or decode failure. The stream is closed even
     * when decoding throws.
     */
    public static Bitmap toBitmap(File file) {
        Bitmap bitmap = null;
        try {
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                FileInputStream fis = new FileInputStream(file);
                try {
                    bitmap = BitmapFactory.decodeStream(fis, null, options);
                } finally {
                    fis.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
