package com.mobile.eris.img.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The editor's crop and rotate view: shows a picture, turns it a quarter left (action 4) or right
 * (action 1), and renders the result on its executor. The whole picture is kept (no crop frame).
 */
public class CropImageView extends AppCompatImageView {
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Handler mainHandler = handler;
    public final AtomicBoolean loading = new AtomicBoolean();
    public final AtomicBoolean busy = new AtomicBoolean();
    public boolean shouldInvalidate;
    public int offsetX;
    public int offsetY;
    public Bitmap bitmap;
    public Uri sourceUri;
    public int degrees;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCropBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.degrees = 0;
        setRotation(0);
        setImageBitmap(bitmap);
    }

    public static void setImage(CropImageView view, Bitmap bitmap, Uri uri) {
        view.sourceUri = uri;
        view.handler.post(() -> view.setCropBitmap(bitmap));
    }

    public void applyAction(int action) {
        degrees = (degrees + (action == 4 ? 270 : 90)) % 360;
        setRotation(degrees);
    }

    /** The picture turned as shown. */
    public static Bitmap renderBitmap(CropImageView view) {
        Matrix matrix = new Matrix();
        matrix.postRotate(view.degrees);
        return Bitmap.createBitmap(view.bitmap, 0, 0, view.bitmap.getWidth(), view.bitmap.getHeight(), matrix, true);
    }
}
