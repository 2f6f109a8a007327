package app.audio.transcode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import app.broadcast2.ExecutorHolder;

/**
 * The decoder reported its output format: the AAC encoder is set up for the same sample rate and
 * channel count, started, and drained by ActionRunnable(session) on the shared executor.
 */
public final class FormatChangeTask implements Runnable {
    public final TranscodeSession session;
    public int sampleRate;
    public int channelCount;

    public FormatChangeTask(TranscodeSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            session.encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            session.encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            session.encoder.start();
            ExecutorHolder.executor.execute(new ActionRunnable(session));
        } catch (Exception e) {
            if (session.listener != null) {
                session.listener.onFailed();
            }
        }
    }
}
