/*
 * Acts as one small callback object with several roles: each role reads the untyped owner field as
 * a different type and the int target as a count, index or id. generateConfetto draws a random
 * bitmap from a list owner, and nextStory fades in the next story bar. onBitmapReady saves a
 * scaled wallpaper and refreshes the wallpaper screen once enough have arrived. onNextEntry
 * forwards a rank entry to a block view, and openPicker starts a media picker. The caller picks
 * the role by how it builds the object and where it registers it; only toString reads kind.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PickerCallback;
import com.mobile.eris.activity.TelbeLorPickerActivity;
import com.mobile.eris.activity.WallpaperActivity;
import com.mobile.eris.activity.WallpaperPickerListener;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.story.StoriesProgressView;

import app.broadcast.game.JBlockView;
import app.broadcast.game.RankEntry;
import app.broadcast.game.ResultCallback;
import app.chat.image.FileUploader;
import app.chunk.ChunkType;
import app.storage.ImageLoader;
import app.story.AnimatedFrameLayout;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public final class ActionDispatcher implements BitmapCallback, PickerCallback, ResultCallback, ConfettoGenerator {

    /**
     * Role tag that only toString checks, where 6 means owner holds a ChunkType.
     */
    public final int kind;
    public final Object owner;
    public int target;

    public ActionDispatcher(Object owner, int target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    /**
     * Pool form: kind becomes 2 and owner a new Object array of length target, while the target
     * field keeps its default of 0.
     */
    public ActionDispatcher(int target) {
        this.kind = 2;
        if (target > 0) {
            this.owner = new Object[target];
        } else {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
    }

    @Override
    public BitmapConfetto generateConfetto(Random caller) {
        // nextInt(target) yields 0 to target - 1, so target must be positive and no larger than
        // the list size; with target 3, one of the first three bitmaps is picked.
        int index = caller.nextInt(this.target);
        Bitmap selected = (Bitmap) ((ArrayList)this.owner).get(index);
        return new BitmapConfetto(selected);
    }

    public final void nextStory() {
        StoriesProgressView view = (StoriesProgressView)this.owner;

        try {
            // With three bars and currentIndex 1, next is 2 and the third bar fades in; at
            // currentIndex 2, next is 3, which is past the last index 2, so nothing happens.
            int next = view.currentIndex + 1;
            if (next <= view.progressBars.size() - 1) {
                AnimatedFrameLayout layout = (AnimatedFrameLayout) view.progressBars.get(next);
                layout.fadeIn();
            }

        } catch (Exception cause) {
            CrashReporter.instance.reportSafely(cause, true);
        }
    }

    @Override
    public final void onBitmapReady(Bitmap bmp) {
        WallpaperHelper helper = (WallpaperHelper)this.owner;

        try {
            Point size = AppUtils.getDisplaySize(helper.wallpaperActivity);
            // Uses the larger screen side as the size cap and treats a non-positive width as 0, so
            // a 1080 x 2340 display gives 2340.
            int defaultValue = size.x > 0 ? size.x : 0;
            defaultValue = defaultValue < size.y ? size.y : defaultValue;
            Bitmap scaledBitmap = com.mobile.eris.activity.ImageLoader.getInstance().limitSize(bmp, defaultValue, true, true);
            FileUploader uploader = FileUploader.instance;
            MainActivity main = (MainActivity)CallbackTask.getInstance().payload;
            // The temp file is created against the MainActivity held by CallbackTask and is also
            // stored as the uploader's cameraFile.
            File tempFile = FileUploader.createTempFile(main, "tempFile");
            uploader.cameraFile = tempFile;
            try (FileOutputStream out = new FileOutputStream(tempFile)) {
                // Quality 100 writes the JPEG at full quality, and try-with-resources closes the
                // stream even if compress throws.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            // The stored entry is the absolute path with an rs_ prefix, added to a comma-separated
            // preference list that always ends in a comma: existing "rs_/a.jpg," plus /b.jpg gives
            // "rs_/a.jpg,rs_/b.jpg,".
            StringBuilder filePath = (new StringBuilder()).append("rs_");
            filePath.append(tempFile.getAbsolutePath());
            String filename = filePath.toString();
            String existing = ((ImageLoader) MainActivity.services.preferences).getString("WALL_PAPER_ITEMS_PREFIX_ac");
            StringBuilder updated = new StringBuilder();
            if (existing != null) {
                updated.append(existing).append(filename).append(",");
            } else {
                updated.append(filename).append(",");
            }

            ((ImageLoader) MainActivity.services.preferences).setString("WALL_PAPER_ITEMS_PREFIX_ac", updated.toString());
            // pendingCount lives on the helper, so every dispatcher sharing that helper adds to
            // the same tally; with target 3 the screen refreshes on the third saved bitmap and on
            // any later one.
            ++helper.pendingCount;
            if (helper.pendingCount >= this.target) {
                WallpaperPickerListener listener = helper.helper;
                if (listener != null) {
                    WallpaperActivity activity = listener.activity;
                    try {
                        // This inner catch reports a failed refresh on its own; by this point the
                        // file has already been written and recorded.
                        activity.refreshWallpapers();
                        activity.hideProgressBar();
                    } catch (Throwable cause) {
                        CrashReporter.instance.reportSafely(cause, true);
                    }
                }
            }

        } catch (Throwable cause) {
            CrashReporter.instance.reportSafely(cause, true);
        }
    }

    /**
     * Nothing is done when the result source has no entries.
     */
    @Override
    public final void onEmpty() {
    }

    @Override
    public final void onNextEntry(RankEntry entry) {
        ChatMessage2 message = entry.account;
        // The entry's account and extras go to the owning JBlockView, with target as the third
        // argument.
        HashMap data = entry.extras;
        ((JBlockView) this.owner).handleServerEvent(message, data, this.target);
    }

    @Override
    public final void openPicker() {
        try {
            TelbeLorPickerActivity context = ((TelbeLorPickerActivity)this.owner);
            // The picker's second argument is true only when the owner's media config quality
            // equals 1.
            boolean mediaType = context.mediaConfig.quality == 1;
            Intent pickIntent = FileUploader.createPickerIntent(this.target, mediaType);
            context.startActivityForResult(pickIntent, '\u001a');
        } catch (Throwable cause) {
            CrashReporter.instance.reportSafely(cause, true);
        }
    }

    @Override
    public final String toString() {
        // Only kind 6 gets the chunk header text; for example target 3 ends it with
        // "chunkStreamId: 3". Every other kind uses Object.toString.
        return this.kind != 6 ? super.toString() : "BasicHeader chunkType: " + (ChunkType) this.owner + ", chunkStreamId: " + this.target;
    }
}
