package app.telbelor.edit;

import android.graphics.Bitmap;

import app.broadcast2.FrameLimiter;

import java.io.File;

/**
 * The edits of one video export (MediaFrameComposer fills it, ActionDispatcher.buildVideoEdits
 * turns it into engine actions): the kept range, the added music and its range, whether the
 * video's own sound stays, the picture drawn over it, and the GIF frames.
 */
public final class VideoEdits {
    public File inputFile;
    public File outputFile;
    public int durationMs;
    public int startMs;
    public int endMs;
    public File bgmFile;
    public int bgmStartMs;
    public int bgmEndMs;
    public boolean replaceAudio;
    public boolean keepOriginalAudio;
    public Bitmap overlay;
    public int overlayPosition;
    public FrameLimiter frameLimiter;
}
