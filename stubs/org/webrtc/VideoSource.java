// Stand-in for the modified WebRTC's VideoSource (not served; cameras are devices): frames captured for it go through
// its processor, when it has one, to its tracks.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource extends MediaSource {
    private final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private volatile VideoProcessor processor;

    private final VideoSink toTracks = frame -> {
        for (VideoTrack track : tracks) {
            track.deliver(frame);
        }
    };

    private final CapturerObserver observer = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            VideoProcessor p = processor;
            if (p != null) {
                p.onCapturerStarted(success);
            }
        }

        @Override
        public void onCapturerStopped() {
            VideoProcessor p = processor;
            if (p != null) {
                p.onCapturerStopped();
            }
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            VideoProcessor p = processor;
            if (p != null) {
                p.onFrameCaptured(frame);
            } else {
                toTracks.onFrame(frame);
            }
        }
    };

    VideoSource() {
    }

    void addTrack(VideoTrack track) {
        tracks.add(track);
    }

    /** The size and rate the frames are scaled to before they go out; no frames are scaled here. */
    public void adaptOutputFormat(int width, int height, int fps) {
    }

    public CapturerObserver getCapturerObserver() {
        return observer;
    }

    public void setVideoProcessor(VideoProcessor newProcessor) {
        VideoProcessor old = processor;
        if (old != null) {
            old.setSink(null);
        }
        processor = newProcessor;
        if (newProcessor != null) {
            newProcessor.setSink(toTracks);
        }
    }

    @Override
    public void dispose() {
        setVideoProcessor(null);
        super.dispose();
    }
}
