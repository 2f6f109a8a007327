package app.call;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The picture a user took for a face gift: BroadcastOverlay.onUploadFinished writes a copy of it
 * over the user's image file (saveScaled) before the resized GIF source is made from sourceImage.
 */
public final class ActivityFinisher {
    public File sourceImage;

    /** Writes bitmap, or the source image when bitmap is null, as a JPEG of the given quality into file. */
    public void saveScaled(Bitmap bitmap, int quality, File file) throws Exception {
        if (bitmap == null) bitmap = BitmapFactory.decodeFile(sourceImage.getAbsolutePath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }
}
