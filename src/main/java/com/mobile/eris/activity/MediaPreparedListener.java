/*
 * Starts playback once the media is prepared by starting the activity's videoView and giving it
 * focus, with failures going to CrashReporter. It acts on the videoView, not on the MediaPlayer
 * passed to onPrepared.
 */
package com.mobile.eris.activity;

import android.media.MediaPlayer;

import app.util.CrashReporter;

/**
 * video'yu başlat
 */
public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener
{
    public final MediaPlayerActivity activity;

    public MediaPreparedListener(MediaPlayerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer)
    {
        try
        {
            activity.videoView.start();
            activity.videoView.requestFocus();
        }

        //çökme
        catch(Exception e)
        {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
