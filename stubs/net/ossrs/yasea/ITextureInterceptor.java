// Stand-in for the Yasea fork's camera frame interceptor (not served).
package net.ossrs.yasea;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface ITextureInterceptor {
    boolean canIntercept();

    void onBitmap(Bitmap bitmap);

    boolean hasPhotoOrScreenSharing();

    void onTextureData(ByteBuffer rgba, int height, int width);

    void setTextureFrameInterceptor(TextureFrameInterceptor interceptor);
}
