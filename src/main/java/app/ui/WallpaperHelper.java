/*
 * Handles chat wallpapers. It decodes and downsamples image files, keeps a comma-separated
 * wallpaper list in session preferences, applies the chosen wallpaper to a ChatActivity window and
 * loads server wallpapers into image views. List entries carry a three-character source prefix:
 * addWallpaperItem writes ls_, and loadWallpapers drops every rs_ entry before requesting the
 * server images again. applyChatBackground caches the last decoded drawable by its stored path, so
 * a chat that reuses the same wallpaper skips decoding. The server load goes through request type
 * 83, whose query onPreExecute builds and whose successful response is handed to a BackgroundTask
 * on the top activity's UI thread.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.widget.RelativeLayout;

import app.audio.transcode.BackgroundTask;
import app.base2.ActivityStack;
import app.chat.request.ResponseHandler;
import com.mobile.eris.img.ImageScaler;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.VersusSession;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.WallpaperActivity;
import com.mobile.eris.activity.WallpaperPickerListener;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.Credentials;
import com.mobile.eris.model.ServerResponse;

import java.io.IOException;

public final class WallpaperHelper implements ResponseHandler {
    /**
     * Built once in the static block, with activity taken from CallbackTask at class-load time.
     */
    public static final WallpaperHelper INSTANCE;
    public MainActivity activity;
    public WallpaperPickerListener helper;
    /**
     * Set to 0 in the static block and again at the start of every loadWallpapers call.
     */
    public int pendingCount;
    /**
     * Needed by loadWallpapers as the context and display-size source for each image view it
     * creates.
     */
    public WallpaperActivity wallpaperActivity;
    /**
     * Preference value, prefix included, that applyChatBackground last tried to decode; a match
     * skips decoding.
     */
    public String currentWallpaper;
    /**
     * Drawable built from currentWallpaper and reused for every chat window until the stored path
     * changes.
     */
    public BitmapDrawable wallpaperDrawable;

    static {
        WallpaperHelper wallpaperHelper = new WallpaperHelper();
        wallpaperHelper.activity = (MainActivity) CallbackTask.getInstance().activity;
        wallpaperHelper.pendingCount = 0;
        INSTANCE = wallpaperHelper;
    }

    /**
     * Reads only the bounds first, picks a power-of-two inSampleSize, decodes, rotates by the EXIF
     * orientation, then caps the size with ImageLoader.limitSize. A width of 0 means the larger
     * screen side. Example: a 4000x3000 file with width 1080 gives halves 2000 and 1500; both are
     * at least 1080, so the size becomes 2, then 2000/2 is 1000, which is less than 1080, so
     * decoding uses inSampleSize 2.
     */
    public final Bitmap decodeScaledBitmap(String fileName, BitmapFactory.Options tempOpts, int width, boolean useRecycled) {
        int xScale = 0;
        BitmapFactory.Options options = tempOpts;
        // Null options are allowed; a caller's own options object is reused and its decode flags
        // are overwritten.
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inJustDecodeBounds = true;
        // The bounds-only decode fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(fileName, options);
        // a zero size means: use the larger side of the screen
        if (width == 0) {
            Point screenSize = AppUtils.getScreenSize(activity);
            if (width < screenSize.x) {
                width = screenSize.x;
            }
            if (width < screenSize.y) {
                width = screenSize.y;
            }
        }
        int height = options.outHeight;
        int width2 = options.outWidth;
        int inSampleSize = 1;
        // From here on, width is the target limit and width2 is the image's real width.
        if (height > width || width2 > width) {
            int halfHeight = height / 2;
            int halfWidth = width2 / 2;
            while (halfHeight / inSampleSize >= width && halfWidth / inSampleSize >= width) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(fileName, options);
        // A file that cannot be decoded returns null before any EXIF or scaling work.
        if (bmp == null) {
            return bmp;
        }
        ExifInterface ei = null;
        // A failed EXIF read is ignored; the orientation then stays 0 and no rotation is applied.
        try {
            ei = new ExifInterface(fileName);
        } catch (IOException e) {
        }
        if (ei != null) {
            xScale = ei.getAttributeInt("Orientation", 0);
        }
        if (xScale > 0) {
            Matrix matrix = ImageScaler.getRotateMatrix(xScale);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }
        if (width == 0) {
            Point screenSize = AppUtils.getScreenSize(activity);
            if (width < screenSize.x) {
                width = screenSize.x;
            }
            if (width < screenSize.y) {
                width = screenSize.y;
            }
        }
        return ImageLoader.getInstance().limitSize(bmp, width, true, useRecycled);
    }

    /**
     * Removes every occurrence of the given text followed by a comma, so callers must pass the
     * entry in its stored, prefixed form.
     */
    public final void removeWallpaperItem(String wallPaperItem) {
        VersusSession session = MainActivity.session;
        String wallPaperItems = ((app.storage.ImageLoader) session.preferences).getString("WALL_PAPER_ITEMS_PREFIX_ac");
        if (wallPaperItems != null) {
            ((app.storage.ImageLoader) session.preferences).putString("WALL_PAPER_ITEMS_PREFIX_ac", wallPaperItems.replace(wallPaperItem + ",", ""));
        }
    }

    /**
     * Falls back to the bundled chat_background drawable when there is no activity, no preferences
     * or no stored default, when the default lacks an rs_ or ls_ prefix, or when no drawable has
     * been decoded yet.
     */
    public final void applyChatBackground(ChatActivity chatActivity) {
        if (this.activity != null) {
            VersusSession session = MainActivity.session;
            app.storage.ImageLoader preferences = (app.storage.ImageLoader) session.preferences;
            if (preferences != null) {
                String bgImagePath = preferences.getString("DEFAULT_WALL_PAPER_PREFIX_ac");
                if (bgImagePath != null && (bgImagePath.startsWith("rs_") || bgImagePath.startsWith("ls_"))) {
                    // currentWallpaper is updated before decoding, so a file that fails to decode
                    // is not tried again until the stored path changes, and any earlier drawable
                    // stays in use.
                    if (this.currentWallpaper == null || !this.currentWallpaper.equals(bgImagePath)) {
                        this.currentWallpaper = bgImagePath;
                        // the stored value starts with a three-character source prefix
                        Bitmap bmBg = BitmapFactory.decodeFile(bgImagePath.substring(3));
                        if (bmBg != null) {
                            Point screenSize = AppUtils.getDisplaySize(this.activity);
                            int width = bmBg.getWidth();
                            int height = bmBg.getHeight();
                            int finalHeight = height;
                            // Only images wider than the display are cropped from the top-left.
                            // Example: a 2160x3840 bitmap on a 1080x1920 display gives finalHeight
                            // 1080*3840/2160 = 1920, which fits, so a 1080x1920 region is kept.
                            if (width > screenSize.x) {
                                finalHeight = screenSize.x * height / width;
                                if (finalHeight > screenSize.y) {
                                    finalHeight = screenSize.y;
                                }
                                bmBg = Bitmap.createBitmap(bmBg, 0, 0, screenSize.x, finalHeight);
                            }
                            bmBg = ((ImageLoader) ((app.storage.ImageLoader) session.images).imageLoader).applyBackgroundForChatMessage(bmBg, AppUtils.dpToPx(this.activity, 40), AppUtils.dpToPx(this.activity, 80));
                            this.wallpaperDrawable = new BitmapDrawable(chatActivity.getResources(), bmBg);
                        }
                    }
                    if (this.wallpaperDrawable != null) {
                        chatActivity.getWindow().setBackgroundDrawable(this.wallpaperDrawable);
                        return;
                    }
                }
            }
        }
        chatActivity.getWindow().setBackgroundDrawable(chatActivity.getDrawable(R.drawable.chat_background));
    }

    /**
     * Puts the new ls_ entry first and copies the existing ones after it, so "ls_a," plus b
     * becomes "ls_b,ls_a,". The same path can be added twice.
     */
    public final void addWallpaperItem(String wp) {
        String wallpaper = ((app.storage.ImageLoader) MainActivity.session.preferences).getString("WALL_PAPER_ITEMS_PREFIX_ac");
        StringBuilder wallpapers = new StringBuilder();
        wallpapers.append("ls_" + wp + ",");
        if (wallpaper != null) {
            for (String item : wallpaper.split(",")) {
                wallpapers.append(item + ",");
            }
        }
        ((app.storage.ImageLoader) MainActivity.session.preferences).putString("WALL_PAPER_ITEMS_PREFIX_ac", wallpapers.toString());
    }

    public final void loadWallpapers(Credentials[] serverItems) {
        this.pendingCount = 0;
        String wallPaperItems = ((app.storage.ImageLoader) MainActivity.session.preferences).getString("WALL_PAPER_ITEMS_PREFIX_ac");
        StringBuilder localWallpapers = new StringBuilder();
        // keep only the local wallpapers, the server ones are loaded again below
        if (wallPaperItems != null) {
            for (String item : wallPaperItems.split(",")) {
                if (!item.startsWith("rs_")) {
                    localWallpapers.append(item + ",");
                }
            }
        }
        ((app.storage.ImageLoader) MainActivity.session.preferences).putString("WALL_PAPER_ITEMS_PREFIX_ac", localWallpapers.toString());
        if (serverItems != null) {
            for (Credentials item2 : serverItems) {
                // Every listener gets the same total count of server items.
                int count = serverItems.length;
                String password = item2.getPassword();
                try {
                    // The value from getPassword is appended to the stored base URL after /img to
                    // form each image address.
                    String url = AppHelper.getStoredBaseUrl() + "/img" + password;
                    ImageViewObserver imgObserver = new ImageViewObserver(this.wallpaperActivity);
                    Point screenSize = AppUtils.getDisplaySize(this.wallpaperActivity);
                    // Each view is 70% of the display width and 50% of its height, for example
                    // 756x960 on a 1080x1920 display.
                    int imageWidth = (int) Math.round(((double) screenSize.x) * 0.7d);
                    int imageHeight = (int) Math.round(((double) screenSize.y) * 0.5d);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                    imgObserver.setLayoutParams(params);
                    imgObserver.setImageChangeListener(new ActionDispatcher(this, count, 0));
                    ((app.storage.ImageLoader) MainActivity.session.images).loadImage(url, imgObserver, "loadAsBitmap");
                } catch (Throwable e) {
                    // A failure on one item is reported, and the loop moves on to the next one.
                    CrashReporter.instance.reportSafely(e, true);
                }
            }
        }
    }

    @Override
    public final void onPostExecute(MainActivity activity, int pRequestType, ServerResponse pResponse) {
        // Only successful responses to request type 83 are handled; the progress bar is shown
        // before the BackgroundTask with code 12 is queued on the top activity's UI thread.
        if (pResponse != null && pResponse.isSuccess() && pRequestType == 83) {
            BaseActivity currentActivity = ActivityStack.getTopActivity();
            currentActivity.showProgressBar();
            currentActivity.runOnUiThread(new BackgroundTask(this, pResponse, 12));
        }
    }

    @Override
    public final String onPreExecute(MainActivity activity, int pRequestType, Object... pParameters) {
        // For request type 83, the query is what a_2.x writes into sBuffer followed by the first
        // parameter; any other type returns null.
        if (pRequestType == 83) {
            StringBuilder sBuffer = new StringBuilder();
            androidx.datastore.preferences.protobuf.a_2.x(R.string.server_sticker_loadwallpapers, new Object[0],
                    sBuffer, "?groupCode=");
            sBuffer.append(pParameters[0]);
            return sBuffer.toString();
        }
        return null;
    }
}
