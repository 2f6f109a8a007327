// Stand-in for the Yasea fork's shared picture (not served): a picture or screen frame streamed in place of the camera.
package net.ossrs.yasea;

import android.graphics.Bitmap;

public class PhotoShareInfo {
    private Bitmap bitmap;
    private boolean screenShare;
    private boolean firstObject;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isScreenShare() {
        return screenShare;
    }

    public void setScreenShare(boolean screenShare) {
        this.screenShare = screenShare;
    }

    public boolean isFirstObject() {
        return firstObject;
    }

    public void setFirstObject(boolean firstObject) {
        this.firstObject = firstObject;
    }
}
