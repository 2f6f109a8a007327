package app.broadcast;

import android.graphics.Bitmap;

import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.custom.BitmapCallback;

import app.broadcast.game.EmojiPuzzle;
import app.base2.AsyncCallback;

/**
 * holder must be an EmojiPuzzle and callback an AsyncCallback, both set before the bitmap arrives, or
 * the casts throw.
 */
final public class BitmapLoadCallback implements BitmapCallback {
    public int size;
    public Object callback;
    public Object holder;

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        ((EmojiPuzzle)this.holder).photoBitmap = bitmap;
        Bitmap b = ImageLoader.getInstance().limitSize(((EmojiPuzzle)this.holder).photoBitmap, this.size, false, false);
        ((AsyncCallback)callback).onSuccesfull(b);
    }
}
