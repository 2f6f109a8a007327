// Stand-in for the live publisher library's TS muxer under a renamed name (yasea's muxer with its
// writer thread: frames wait in a queue and the thread writes them out). The stand-in publisher
// sends no media, so writing a buffer only counts its bytes.
package app.stream;

import android.media.MediaCodec;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import muxer.BitrateController;

public class ByteBufferWriter {
    public volatile boolean running;
    public Thread thread;
    public final Object lock = new Object();
    public final QueueHolder queueHolder = new QueueHolder();
    public final BitrateController monitor = new BitrateController();
    public long lastCheckTime;
    public int checkInterval = 1000;
    public final AtomicInteger counter = new AtomicInteger();

    public static class QueueHolder {
        public final ConcurrentLinkedQueue<ByteBuffer> queue = new ConcurrentLinkedQueue<>();
    }

    public static void writeBuffer(ByteBufferWriter writer, ByteBuffer buffer) {
        writer.monitor.stats.sent += buffer.remaining();
    }

    public void reset() {
        queueHolder.queue.clear();
    }

    public void writeVideo(ByteBuffer buffer, MediaCodec.BufferInfo info, boolean keyFrame) {
        queueHolder.queue.add(buffer);
    }

    public void writeAudio(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        queueHolder.queue.add(buffer);
    }
}
