/*
 * Walks a list of image paths one at a time. For each path it compresses and decodes the image and
 * shows a dialog with a before/after comparison and a beauty slider. processNextPath takes the
 * next path from index and hands showFilterDialog a callback for it. When the paths run out, the
 * accumulated result text is passed to the wrapper without its final character. progress and
 * filteredBitmap are shared with BeautyProgressListener, which rewrites them as the slider moves.
 */
package app.chat.image;

import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DismissListener;
import app.base2.ActivityStack;
import app.broadcast.game.MultiCallbackListener;
import app.call.ResultCallback;
import app.ui.ClickActionListener;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.common.nativecall.BeautyNative;
import com.mobile.android.eris.R;
import com.mobile.eris.custom.IntRange;

import helpers.ValueUtils;

import java.io.File;

public final class FilterDialog {

    public static FilterDialog sInstance;

    public AlertDialog dialog;
    /**
     * Latest filtered preview, replaced on every slider update.
     */
    public Bitmap filteredBitmap;
    public StringBuilder result;
    public String[] paths;
    /**
     * Index of the next path to show; it only grows, so each path is shown once.
     */
    public int index;
    /**
     * Slider value the current preview was filtered with; the listener compares new values against
     * it.
     */
    public int progress;
    public static boolean sDialogOpen = false;

    /**
     * Uses the shared BeautyNative.a() instance in a fixed order: e takes the bitmap, c runs, d
     * takes the level, and b's return value is the result. f is called only after b, so the order
     * must be kept.
     */
    public static Bitmap applyBeauty(Bitmap bitmap, int progress) {
        BeautyNative.a().e(bitmap);
        BeautyNative.a().c();
        BeautyNative.a().d(progress);
        Bitmap filtered = BeautyNative.a().b();
        BeautyNative.a().f();
        return filtered;
    }

    public final void processNextPath(MultiCallbackListener wrapper) {
        try {
            if (index < paths.length) {
                // Post-increment moves index past this path before the dialog opens.
                final String fullPath = paths[index++];
                showFilterDialog(fullPath, new ResultCallback(
                        this, wrapper, 22));
            } else if (result.length() > 0) {
                // Drops exactly one trailing character, for example "ab;" becomes "ab".
                result.deleteCharAt(result.length() - 1);
                wrapper.onSuccesfull(result.toString());
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final void showFilterDialog(final String path, final ResultCallback resultCallback) {
        // Catches Throwable, so errors such as running out of memory while decoding are reported
        // too; a path that fails this way counts as a failed one and the next path follows.
        try {
            final Activity activity = ActivityStack.getTopActivity();
            final AlertDialog.Builder builder =
                    new AlertDialog.Builder(activity, R.style.RoundedDialog);
            final View view = ActivityStack.getTopActivity()
                    .getViewFromLayout(R.layout.filter_uploaded_photo, null);
            final AppCompatSeekBar seekbar = view.findViewById(R.id.filter_beauty_level);
            final Point size = AppUtils.getScreenSize(activity);
            // The compressed copy, not the original file, is decoded and later passed to the
            // "original" button's action.
            final String compressedPath = app.security.AppUtils.compressImage(new File(path)).getAbsolutePath();
            final Bitmap bitmap = BitmapFactory.decodeFile(compressedPath);
            final ViewGroup container =
                    view.findViewById(R.id.filter_beauty_compare_layout_wrapper);
            final TextView original = view.findViewById(R.id.upload_original);
            final AppCompatButton filtered = view.findViewById(R.id.upload_filtered);
            // size the preview to 80% of the screen width, at most 70% of its height
            final int w = (int) Math.round(size.x * 0.8);
            // h is derived by ValueUtils.scaleRound from the bitmap's height, width and w. A
            // bitmap that failed to decode is null here, so this throws and lands in the catch.
            final int h = ValueUtils.scaleRound(bitmap.getHeight(), bitmap.getWidth(), w);
            final int ha = (int) Math.round(size.y * 0.7);
            // Example on a 1080x1920 screen: w is 864 and ha is 1344, so an h of 1500 is cut to
            // 1344 while an h of 900 is kept.
            final int h0 = (h > ha) ? ha : h;

            // The first preview uses level 300, matching the slider's starting value set below.
            filteredBitmap = applyBeauty(bitmap, 300);

            // Creates the shared IntRange on first use and reuses it for every later dialog.
            if (IntRange.shared == null) {
                IntRange.shared = new IntRange();
            }

            final View content = IntRange.shared.inflateCompareView(w, h0, filteredBitmap, bitmap);

            container.addView(content);

            final ImageView compare = content.findViewById(R.id.filter_compare_img1);

            // The listener is attached before setProgress(300), so it also receives that change
            // when it differs from the bar's current value.
            seekbar.setOnSeekBarChangeListener(new BeautyProgressListener(this, bitmap, compare));
            seekbar.setProgress(300);
            original.setOnClickListener(
                    new ClickActionListener(this, resultCallback, compressedPath, view, 14)
            );
            filtered.setOnClickListener(
                    new ClickActionListener(this, activity, resultCallback, view, 15)
            );
            builder.setView(view);
            dialog = builder.create();
            // Dismissing the dialog in any way goes through DismissListener with this path's
            // callback.
            dialog.setOnDismissListener(new DismissListener(view, resultCallback));
            // A finishing activity gets no dialog; the dialog is still created and stored in the
            // dialog field.
            if (!activity.isFinishing()) {
                dialog.show();
            }

        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
            resultCallback.onFailed();
        }

    }
}
