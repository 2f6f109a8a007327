/*
 * Handles clicks on the audio editor's two buttons. Action 0 flips the sound flag and refreshes
 * the icon and volume. Any other action pauses the host playback. If no file has been chosen yet,
 * it then asks for read permissions with an AudioRangeListener as the callback; otherwise it opens
 * the add-audio dialog for that file.
 */
package app.telbelor.edit;

import app.util.CrashReporter;

import android.Manifest;
import android.view.View;

import com.mobile.eris.activity.TelbeLorEditActivity;

import java.io.File;

public final class AudioButtonListener implements View.OnClickListener {
    public final int action;
    public final AudioEditor audioEditor;

    public AudioButtonListener(AudioEditor audioEditor, int action) {
        this.action = action;
        this.audioEditor = audioEditor;
    }

    @Override
    public void onClick(View view) {
        // The default label comes first, but each of its paths returns, so control never falls
        // into case 0. initTimeline uses action 1 for the add-audio icon, which lands here.
        switch (action) {
            default:
            AudioEditor audioEditor = this.audioEditor;
            try {
                audioEditor.host.pause();
                File audioFile = audioEditor.audioFile;
                if (audioFile == null) {
                    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO};
                    TelbeLorEditActivity activity = audioEditor.activity;
                    AudioRangeListener listener = new AudioRangeListener(audioEditor);
                    activity.requestPermission(permissions, listener);
                    return;
                }
                audioEditor.showAddAudioDialog(audioFile);
                return;
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
                return;
            }
            case 0:
            try {
                AudioEditor audioEditor2 = this.audioEditor;
                audioEditor2.soundOn = !audioEditor2.soundOn;
                AudioEditor.updateSoundIcon(audioEditor2);
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        }
    }
}
