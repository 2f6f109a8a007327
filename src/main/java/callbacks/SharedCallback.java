package callbacks;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.call.ActionDispatcher;
import app.ui.ChatInputPanel;
import app.ui.ChatToolClickListener;
import app.ui.SpeechInitListener;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.LocationHelper;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LocationMapActivity;
import com.mobile.eris.activity.PickerCallback;
import com.mobile.eris.model.Booking;

/**
 * The answer to a permission request of the chat input bar; kind picks what runs once the
 * permissions are granted. Kind 7 (the microphone, for the speak tool of an ChatToolClickListener):
 * speech input starts once text-to-speech is ready. Kind 10 (the camera, for a ChatInputPanel):
 * the photo panel opens and the camera shoots a photo for it. Kind 11 (the location, for the
 * location tool of an ChatToolClickListener): the map opens to pick the place to send.
 */
public final class SharedCallback implements PickerCallback {

    public final int kind;
    public final Object owner;

    public SharedCallback(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void openPicker() {
        try {
            BaseActivity activity = ActivityStack.getTopActivity();
            switch (kind) {
                case 7: {
                    ChatInputPanel panel = ((ChatToolClickListener) owner).owner;
                    final SpeechInitListener listener = new SpeechInitListener(new ActionDispatcher(activity, panel, 7));
                    final TextToSpeech[] engine = new TextToSpeech[1];
                    engine[0] = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            listener.onInit(status);
                            if (engine[0] != null) {
                                engine[0].shutdown();
                            }
                        }
                    });
                    break;
                }
                case 10: {
                    ChatInputPanel panel = (ChatInputPanel) owner;
                    panel.attachmentHelper.bindChatScreen(panel);
                    // Request code 3: the picked files go to the panel's uploader.
                    activity.startActivityForResult(panel.attachmentHelper.gridHelper.buildPhotoIntent(true, true, false, false), 3);
                    break;
                }
                case 11: {
                    ChatInputPanel panel = ((ChatToolClickListener) owner).owner;
                    double latitude = 0.0;
                    double longitude = 0.0;
                    Booking account = SessionState.DEFAULT.account;
                    if (LocationHelper.lastLocation != null) {
                        latitude = LocationHelper.lastLocation.latitude;
                        longitude = LocationHelper.lastLocation.longitude;
                    } else if (account != null && account.getLatitude() != null && account.getLongitude() != null) {
                        latitude = account.getLatitude();
                        longitude = account.getLongitude();
                    }
                    // The map screen sends the place through the chat panel it finds here.
                    ((HashMap) CallbackTask.getInstance().owner).put("CHAT_HANDLER", panel);
                    Intent intent = new Intent(activity, LocationMapActivity.class);
                    intent.putExtra("LAT", latitude);
                    intent.putExtra("LNG", longitude);
                    intent.putExtra("PROFILE_ID", panel.targetProfileId);
                    intent.putExtra("MAP_ONLY_VIEW", false);
                    activity.startActivity(intent);
                    break;
                }
            }
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
