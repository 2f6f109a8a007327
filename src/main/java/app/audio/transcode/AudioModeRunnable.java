package app.audio.transcode;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import app.util.CrashReporter;

import com.mobile.eris.activity.BaseActivity;

/**
 * A runnable of several kinds; kind picks what run does with controller and flag. Kind 3 shows the
 * progress spinner dialog of the activity in controller (flag: the live-stream spinner).
 */
public final class AudioModeRunnable implements Runnable {

    public final int kind;
    public final Object controller;
    public final boolean flag;

    public AudioModeRunnable(int kind, Object controller, boolean flag) {
        this.kind = kind;
        this.controller = controller;
        this.flag = flag;
    }

    @Override
    public void run() {
        try {
            switch (kind) {
                case 1: {
                    // The chat's recording ends (ChatInputPanel.stopRecording): flag true is the
                    // slide to the bin, which drops it; a release (false) sends it as a voice (or
                    // video) message.
                    app.ui.ChatInputPanel panel = (app.ui.ChatInputPanel) controller;
                    java.io.File file = panel.voiceRecorder.stop();
                    if (!flag && file != null) {
                        panel.sendVoiceMessage(null, file.getAbsolutePath(), file.equals(panel.voiceRecorder.videoFile) ? "V" : "A", false);
                    }
                    break;
                }
                case 3:
                    BaseActivity.showProgressDialog((BaseActivity) controller, flag);
                    break;
                case 4:
                    // The call screen's speaker (MediaCallActivity.toggleSpeaker) from Android 12 on:
                    // the speaker becomes the communication device, or the default route returns.
                    AudioManager audioManager = (AudioManager) controller;
                    if (!flag) {
                        audioManager.clearCommunicationDevice();
                        break;
                    }
                    for (AudioDeviceInfo device : audioManager.getAvailableCommunicationDevices()) {
                        if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                            audioManager.setCommunicationDevice(device);
                            break;
                        }
                    }
                    break;
                case 5:
                    // The story picker's recording ends: kept (flag false), or dropped with the
                    // camera (flag true).
                    if (!flag) ((com.mobile.eris.activity.TelbeLorPickerActivity) controller).cameraController.stopRecording();
                    break;
                case 6: {
                    // A player's candy game (CandyGameController): the moves view shows the moves
                    // left; at a new game (flag) its tooltip tells what it counts (UiRunnable 1).
                    app.candy2.CandyGameController game = (app.candy2.CandyGameController) controller;
                    android.widget.ImageView moves = game.gameView.findViewById(com.mobile.android.eris.R.id.broadcast_candy_moves_view);
                    moves.setImageBitmap(game.getCandyBitmap(game.gameState.movesLeft, 15));
                    if (flag) moves.post(new app.candy2.UiRunnable(this, moves, 1));
                    break;
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
}
