package app.broadcast;

import android.graphics.Bitmap;

import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.custom.BitmapCallback;

import app.base2.AsyncCallback;
import app.broadcast.game.EmojiPuzzle;
import app.util.CrashReporter;

/**
 * The photo of a viewer's puzzle, fetched from the server: once loaded it is kept by the puzzle
 * and handed on at the size asked for.
 */
public final class PuzzleImageListener implements BitmapCallback {
    public EmojiPuzzle holder;
    public int size;
    public AsyncCallback callback;

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        try {
            holder.photoBitmap = bitmap;
            callback.onSuccesfull(ImageLoader.getInstance().limitSize(bitmap, size, false, false));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
