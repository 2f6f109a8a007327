// Stand-in for the Yasea fork's camera preview (not served; a camera is a device): a plain GLSurfaceView that opens
// the camera it is asked for and draws nothing.
package net.ossrs.yasea;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.seu.magicfilter.base.gpuimage.GPUImageFilter;
import com.seu.magicfilter.utils.MagicFilterType;

import java.nio.IntBuffer;

public class SrsCameraView extends GLSurfaceView {
    private Camera camera;
    private int cameraId;
    private BufferCallback bufferCallback;
    private GPUImageFilter magicFilter;

    public SrsCameraView(Context context) {
        super(context);
    }

    public SrsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The open camera, null while none is open. */
    public Camera getCamera() {
        return camera;
    }

    void openCamera(int id) {
        releaseCamera();
        cameraId = id;
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            camera = null;
        }
    }

    void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    int getCameraId() {
        return cameraId;
    }

    public BufferCallback getBufferCallback() {
        return bufferCallback;
    }

    public void setBufferCallback(BufferCallback callback) {
        bufferCallback = callback;
    }

    /** How much of the picture is cropped away (0 none); nothing is drawn here. */
    public void setCropRatio(float ratio) {
    }

    /** The camera's preview rate; no preview is drawn here. */
    public void setCameraPreviewFrameRate(int framesPerSecond) {
    }

    public GPUImageFilter getMagicFilter() {
        return magicFilter;
    }

    /** Picks the filter drawn over the camera; the stand-in keeps the kind and draws nothing. */
    public boolean switchCameraFilter(MagicFilterType type, Object callback) {
        magicFilter = type == MagicFilterType.BEAUTY ? new com.seu.magicfilter.advanced.MagicBeautyFilter()
                : type == MagicFilterType.GRAPHIC ? new com.seu.magicfilter.base.GraphicFilter() : null;
        return true;
    }

    /** The interceptor of the camera's frames; no frames come here. */
    public void setITextureInterceptor(ITextureInterceptor interceptor) {
    }

    /** The listener told of the preview's measured size; nothing is measured here. */
    public void setMeasureCallback(Object callback) {
    }

    public interface BufferCallback {
        void onGetRgbaFrame(IntBuffer rgba, int width, int height);
    }
}
