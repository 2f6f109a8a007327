/*
 * Copies an audio entity's start and end frames, using 0 where either is null; the constructor
 * leaves the nullable Integer companions unset.
 */
package app.synenor;

import com.mobile.eris.svgaplayer.proto.AudioEntity;

public final class AudioRange {

    public final int startFrame;
    public Integer startFrameValue;
    public final int endFrame;
    public Integer endFrameValue;


    public AudioRange(AudioEntity audioEntity) {
        this.startFrame = audioEntity.startFrame == null ? 0 : audioEntity.startFrame;
        this.endFrame = audioEntity.endFrame == null ? 0 : audioEntity.endFrame;
    }
}
