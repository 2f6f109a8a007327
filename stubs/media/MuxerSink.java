// Stand-in for the live publisher library's muxer interface under a renamed name: where encoded
// samples go.
package media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public interface MuxerSink {
    void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo, boolean isAudio);

    int addTrack(MediaFormat mediaFormat);

    void start(String path);

    void stop();

    void setVideoResolution(int width, int height);

    AtomicInteger getVideoFrameCacheNumber();
}
