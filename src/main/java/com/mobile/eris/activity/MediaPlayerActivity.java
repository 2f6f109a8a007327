/*
 * Plays a video tied to a chat message. onCreate reads the profileId and msgId extras and passes
 * them with type "V" and handler mode 7 to MediaViewHolder.loadAudio. setupVideo binds a file path
 * to the VideoView with a media controller and a prepared listener, and onBackPressed stops
 * playback before leaving.
 */
package com.mobile.eris.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import app.call.MediaViewHolder;
import app.util.CrashReporter;
import com.mobile.android.eris.R;

public class MediaPlayerActivity extends BaseActivity {

    public VideoView videoView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_media_player);
            // String.valueOf below turns a missing extra into the text "null"; a missing extras
            // bundle throws and is reported by the outer catch.
            String profileId = getIntent().getExtras().getString("profileId");
            String msgID = getIntent().getExtras().getString("msgId");
            findViewById(R.id.media_player_back_icon).setOnClickListener(new ActivityActionClickListener(this, 6));
            try {
                MediaViewHolder.loadAudio(new ActivityActionHandler(this, 7), String.valueOf(profileId), String.valueOf(msgID), "V");
            } catch (Throwable e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Assigns videoView, which onBackPressed checks before stopping playback.
     */
    public static void setupVideo(MediaPlayerActivity fragment, String path) {
        fragment.videoView = fragment.findViewById(R.id.player_videoview);
        MediaController mediaController = new BackKeyMediaController(fragment, fragment);
        mediaController.setAnchorView(fragment.videoView);
        fragment.videoView.setMediaController(mediaController);
        fragment.videoView.setVideoPath(path);
        fragment.videoView.setOnPreparedListener(new MediaPreparedListener(fragment));
    }

    @Override
    public final void onBackPressed() {
        try {
            if (videoView != null) {
                try {
                    // A failure to stop is only printed, so super.onBackPressed still runs.
                    videoView.stopPlayback();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onBackPressed();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
