/*
 * Public mutable state of one transcode, shared by its tasks: codecs, RawBuffer queue, input and
 * output files, duration in milliseconds and listener.
 */
package app.audio.transcode;

import android.media.MediaCodec;

import app.storage.ImageLoader;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

public final class TranscodeSession {
    public MediaCodec decoder;
    public MediaCodec encoder;
    public LinkedBlockingQueue<RawBuffer> bufferQueue;
    public File inputFile;
    public File outputFile;
    public long durationMs;
    public TranscodeListener listener;
}
