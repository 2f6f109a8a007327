/*
 * Toggles a preview of the chosen audio file in the add-audio dialog, using the play icon's tag as
 * its state: null means stopped, "playing" means playing. It drives the editor's shared player, so
 * the preview and timeline playback act on one AudioPlayer.
 */
package app.telbelor.edit;

import app.util.CrashReporter;

import android.view.View;
import android.widget.ImageView;

import com.mobile.android.eris.R;

import java.io.File;

public final class PlayPreviewListener implements View.OnClickListener {
    public final AudioEditor editor;
    public final File audioFile;
    public final ImageView playIcon;

    public PlayPreviewListener(AudioEditor audioEditor, ImageView imageView, File audioFile) {
        this.editor = audioEditor;
        this.playIcon = imageView;
        this.audioFile = audioFile;
    }

    @Override
    public void onClick(View view) {
        ImageView imageView = this.playIcon;
        try {
            Object tag = imageView.getTag();
            AudioEditor audioEditor = this.editor;
            try {
                if (tag == null) {
                    // A paused player resumes where it stopped; otherwise the file is loaded from
                    // the start.
                    if (audioEditor.getPlayer().paused) {
                        audioEditor.getPlayer().resume();
                    } else {
                        audioEditor.getPlayer().load(this.audioFile.getPath(), false, null, null);
                    }
                    imageView.setImageDrawable(audioEditor.activity.getDrawable(R.drawable.icon_media_stop));
                    imageView.setTag("playing");
                    return;
                }
                imageView.setTag(null);
                // Stopping only pauses, so the next click resumes instead of reloading.
                audioEditor.getPlayer().pause();
                imageView.setImageDrawable(audioEditor.activity.getDrawable(R.drawable.icon_play));
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        } catch (Exception e2) {
            CrashReporter.instance.reportSafely(e2, true);
        }
    }
}
