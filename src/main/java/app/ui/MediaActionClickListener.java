/*
 * Handles two kinds of media clicks, chosen by mode. Mode 0 confirms an adult-content prompt for a
 * ChatPhotoController: it sends command 82 with the id held in view and the enabled flag, then
 * closes the prompt. Any other mode toggles a chat message's media in a BroadcastChatAdapter,
 * starting it when the message's state is "paused" and stopping it otherwise.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ChatMessage2;

import app.broadcast.BroadcastChatAdapter;
import app.storage.ImageLoader;
import app.util.CrashReporter;

public final class MediaActionClickListener implements View.OnClickListener {

    /**
     * The three Object fields change meaning with mode: in mode 0 they hold the controller, the
     * MainActivity and a Long id; otherwise they hold the adapter, the message and the ImageView.
     */
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object view;
    /**
     * enabled is passed through as the extra flag of command 82 in mode 0; in the other branch it
     * chooses the video path over the plain media path.
     */
    public final boolean enabled;

    public MediaActionClickListener(final int mode, final Object first, final Object second,
                                    final Object view, final boolean confirmAdult) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.view = view;
        this.enabled = confirmAdult;
    }

    @Override
    public final void onClick(final View v) {
        switch (mode) {
            case 0: {
                ChatPhotoController controller = (ChatPhotoController) first;
                try {
                    MainActivity activity = (MainActivity) second;
                    ((ImageLoader) activity.loaderHolder.loader).
                            sendCommand(controller, 82, true,
                                    String.valueOf((Long) view), enabled);
                    // confirmAdult is set and the dialog closed only after the command was sent,
                    // so an exception in sendCommand skips both.
                    controller.confirmAdult = true;
                    controller.adultDialog.dismiss();
                } catch (Throwable ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            default: {
                ChatMessage2 remoteMessage = (ChatMessage2) second;
                boolean paused = false;
                try {
                    String state = remoteMessage.getStatusInfo().getState();
                    // Only the exact state "paused" counts, and a null state gives false; a
                    // missing status info throws, and the branch stops after reporting.
                    paused = "paused".equals(state);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    break;
                }

                final ImageView imageView = (ImageView) view;
                final boolean local = enabled;
                final BroadcastChatAdapter adapter = (BroadcastChatAdapter) first;
                try {
                    // A paused message is started: the local path shows it as a video message,
                    // while the other path starts playback and keeps the icon visible. Otherwise
                    // playback is stopped, passing false on the video path and true on the media
                    // path.
                    if (paused) {
                        imageView.setVisibility(View.GONE);
                        if (local) {
                            BroadcastChatAdapter.showVideoMessage(adapter, remoteMessage, imageView);
                        } else {
                            adapter.startPlayback(remoteMessage, imageView, null);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (local) {
                            adapter.stopVideoPlayback(remoteMessage, imageView, false);
                        } else {
                            adapter.stopMedia(remoteMessage, imageView, true);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            }
        }
    }

}
