// Stand-in for SimpleRtmp's event handler (part of the Yasea publisher, not served): hands RTMP events to its
// listener on the main thread.
package com.github.faucamp.simplertmp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketException;

public class RtmpHandler {
    /**
     * The listener is held strongly here. Yasea's handler keeps only a weak reference and drops
     * events once the listener is collected.
     */
    private final RtmpListener listener;
    /**
     * Events always go to the main thread here. Yasea's handler uses the looper of the thread that
     * created it.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public RtmpHandler(RtmpListener listener) {
        this.listener = listener;
    }

    public void notifyRtmpConnecting(String message) {
        main.post(() -> listener.onRtmpConnecting(message));
    }

    public void notifyRtmpConnected(String message) {
        main.post(() -> listener.onRtmpConnected(message));
    }

    public void notifyRtmpDisconnected(String reason) {
        main.post(() -> listener.onRtmpDisconnected(reason));
    }

    public void notifyRtmpStopped() {
        main.post(listener::onRtmpStopped);
    }

    public interface RtmpListener {
        void onRtmpConnecting(String message);

        void onRtmpConnected(String message);

        void onRtmpVideoStreaming();

        void onRtmpAudioStreaming();

        void onRtmpStopped();

        void onRtmpDisconnected(String reason);

        void onRtmpVideoFpsChanged(double fps);

        void onRtmpVideoBitrateChanged(long bitrate);

        void onRtmpAudioBitrateChanged(long bitrate);

        void onRtmpSocketException(SocketException e);

        void onRtmpIOException(IOException e);

        void onRtmpIllegalArgumentException(IllegalArgumentException e);

        void onRtmpIllegalStateException(IllegalStateException e);

        void onRtmpFrameSent();
    }
}
