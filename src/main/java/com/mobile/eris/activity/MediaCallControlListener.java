/*
 * Handles the in-call control buttons by mode. Mode 0 mutes or unmutes the microphone, mode 1
 * toggles video and any other mode toggles the speaker. The last two hand the button's image view
 * to the activity.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.widget.ImageView;

import com.mobile.android.eris.R;

import app.call.PeerCall;
import app.util.CrashReporter;

import org.webrtc.MediaStreamTrack;

public final class MediaCallControlListener implements View.OnClickListener {

    public final int mode;

    public final MediaCallActivity activity;

    public final ImageView imageView;

    public MediaCallControlListener(MediaCallActivity activity, ImageView imageView, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void onClick(final View v) {

        final ImageView imageView = this.imageView;
        final MediaCallActivity activity = this.activity;
        switch (this.mode) {
            case 1: {

                try {
                    activity.toggleVideo(imageView);
                } catch (final Throwable t) {
                    CrashReporter.instance.reportSafely(t, true);
                }
                break;
            }
            case 0: {

                try {
                    final PeerCall hostScreen = activity.callSession.callSession;
                    // The image view's Boolean tag holds the state the next click applies. With
                    // tag true, the click enables the audio track, flips the tag to false and
                    // shows the enabled icon. The next click, with false, disables the track,
                    // flips the tag to true and shows the disabled icon. A missing tag throws on
                    // unboxing and is reported.
                    final Boolean tag = (Boolean) imageView.getTag();
                    final boolean coordinates = tag.booleanValue();
                    final MediaStreamTrack track = hostScreen.audioTrack;
                    // Without an audio track, only the tag and icon change.
                    if (track != null) {
                        track.setEnabled(coordinates);
                    }

                    final Boolean signal = (Boolean) imageView.getTag();
                    final boolean receiver = signal.booleanValue();
                    final boolean frequency = !receiver;
                    imageView.setTag(frequency);
                    if (!receiver) {
                        imageView.setImageResource(R.drawable.icon_microphone_disabled);
                    } else {
                        imageView.setImageResource(R.drawable.icon_microphone_enabled);
                    }
                } catch (final Throwable t) {
                    CrashReporter.instance.reportSafely(t, true);
                }
                break;
            }
            default: {

                final int currentState = MediaCallActivity.DEFAULT_STATE;
                // There is no catch here, so a failure in toggleSpeaker propagates out of onClick.
                activity.toggleSpeaker(imageView);
                break;
            }
        }
    }
}
