/*
 * Single-method callback that receives a Bitmap; SaveCallback implements it.
 */
package drawing;

import android.graphics.Bitmap;

public interface BitmapConsumer {
  void accept(Bitmap bitmap);
}
