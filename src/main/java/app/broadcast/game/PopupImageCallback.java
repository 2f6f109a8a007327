/*
 * An async callback that takes a loaded bitmap and cuts it into an EmojiPuzzle.rows by
 * EmojiPuzzle.columns grid with ImageLoader.splitBitmap. It fills a fresh grid position by
 * position through EmojiPuzzle.findBitmapAt for its url, and merges that grid back into one
 * bitmap. The result is shown in an AlertDialog pinned to the top of the window, with no dimming
 * behind it. Failure callbacks do nothing, and exceptions during building are reported, not
 * thrown.
 */
package app.broadcast.game;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.base2.AsyncCallback;
import app.util.CrashReporter;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;

import java.lang.reflect.Array;

public final class PopupImageCallback implements AsyncCallback {
    public final boolean needsBorder;
    public final String url;
    public final EmojiPuzzle puzzle;

    /**
     * needsBorder decides whether the image view gets the oil colour as its background.
     */
    public PopupImageCallback(EmojiPuzzle emojiPuzzle, String str, boolean z) {
        this.puzzle = emojiPuzzle;
        this.url = str;
        this.needsBorder = z;
    }

    @Override
    public final void onFailed(Object... responseObj) {
    }

    // Rebuilds the puzzle image from its pieces and shows it in a dialog at the top of the screen
    @Override
    public final void onSuccesfull(Object... responseObj) {
        EmojiPuzzle emojiPuzzle = this.puzzle;
        if (responseObj != null) {
            try {
                // responseObj[0] must be a Bitmap. Anything else, or an empty array, throws and
                // goes to the crash reporter.
                Bitmap imgBitmap = (Bitmap) responseObj[0];
                AlertDialog.Builder builder = new AlertDialog.Builder(emojiPuzzle.activity, R.style.PopupDialogNoTitle);
                Class cls = Bitmap.class;
                int i = EmojiPuzzle.rows;
                int i2 = EmojiPuzzle.columns;
                int[] dimensions = new int[2];
                dimensions[1] = i2;
                dimensions[0] = i;
                // bitmapArray is the output grid, rows by columns, filled in row-major order
                // below. bitmapArray2 holds the split pieces that findBitmapAt reads from.
                Bitmap[][] bitmapArray = (Bitmap[][]) Array.newInstance(cls, dimensions);
                ImageLoader.getInstance();
                int i3 = EmojiPuzzle.rows;
                int i4 = EmojiPuzzle.columns;
                Bitmap[][] bitmapArray2 = ImageLoader.splitBitmap(imgBitmap, i3, i4);
                // Every piece is treated as wd by wd, using the first piece's width. The merged
                // size is rows times wd across and columns times wd down. Example: 3 rows, 4
                // columns and 50 px pieces give a width of 150 and a height of 200.
                int wd = bitmapArray2[0][0].getWidth();
                int width = EmojiPuzzle.rows * wd;
                int height = EmojiPuzzle.columns * wd;
                // index counts 0, 1, 2 and so on across the grid row by row, and is the position
                // passed to findBitmapAt.
                int index = 0;
                for (int row = 0; row < bitmapArray.length; row++) {
                    for (int col = 0; col < bitmapArray[0].length; col++) {
                        Bitmap element = EmojiPuzzle.findBitmapAt(bitmapArray2, this.url, index);
                        // A missing piece becomes a new ARGB_8888 bitmap of the same size, so
                        // mergeBitmaps still receives a full grid.
                        if (element == null) {
                            element = Bitmap.createBitmap(wd, wd, Bitmap.Config.ARGB_8888);
                        }
                        bitmapArray[row][col] = element;
                        index++;
                    }
                }
                ImageLoader.getInstance();
                Bitmap bitmap = ImageLoader.mergeBitmaps(bitmapArray, width, height);
                ImageView img = new ImageView(emojiPuzzle.activity);
                img.setImageBitmap(bitmap);
                if (this.needsBorder) {
                    img.setBackgroundColor(emojiPuzzle.activity.getResources().getColor(R.color.oil));
                }
                builder.setView(img);
                AlertDialog alertDialog = builder.create();
                Window window = alertDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.TOP;
                // Clears bit 0x2 of the window flags, which is
                // WindowManager.LayoutParams.FLAG_DIM_BEHIND, so the screen behind the dialog is
                // not dimmed.
                layoutParams.flags &= -3;
                window.setAttributes(layoutParams);
                alertDialog.show();
            } catch (Exception e) {
                CrashReporter.Companion.reportSafely(e, true);
            }
        }
    }
}
