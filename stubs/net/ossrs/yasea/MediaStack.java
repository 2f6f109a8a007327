// Stand-in for the Yasea fork's stack of media messages mixed into the stream (not served): keeps the entries by id;
// no media is decoded or mixed.
package net.ossrs.yasea;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MediaStack {
    private static final MediaStack INSTANCE = new MediaStack();
    private final Map<Integer, IMediaEventListener> entries = new LinkedHashMap<>();

    private MediaStack() {
    }

    public static MediaStack getInstance() {
        return INSTANCE;
    }

    /** Adds a media message (a file, or its path) for the listener under id. */
    public synchronized void addToStack(IMediaEventListener listener, int id, Object media, boolean video, boolean autoPlay) {
        entries.put(id, listener);
    }

    /** Takes the media message off the stack. */
    public synchronized void stopMediaMessage(int id, boolean ended) {
        entries.remove(id);
    }

    public interface IMediaEventListener {
        boolean isWebRtc();

        int getStreamingFrameRate();

        boolean isLowProfileAudioStreaming();

        boolean isVideoMessageEmbedding();

        void setVideoMessageEmbedding(boolean embedding);

        void embedVideoMessageFrameBuffer(byte[] frame, int width, int height, boolean flip, int rotation, int format);
    }
}
