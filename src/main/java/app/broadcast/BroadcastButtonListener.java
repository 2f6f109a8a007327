/*
 * Routes the two floating buttons of BroadcastListFragment. Action 0 asks for camera, microphone
 * and audio-settings permissions and passes a BroadcastAnnouncement as the result callback. Any
 * other action opens the group list.
 */
package app.broadcast;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.MainActivity;

import app.util.CallbackTask;
import app.util.CrashReporter;

public final class BroadcastButtonListener implements View.OnClickListener {
    public final BroadcastListFragment fragment;
    public final int action;

    public BroadcastButtonListener(BroadcastListFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                try {
                    // The activity comes from the shared CallbackTask payload, not from the
                    // fragment; if that payload is not a MainActivity the cast throws and the
                    // exception is reported.
                    BaseActivity activity = (MainActivity) CallbackTask.getInstance().payload;
                    activity.requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS}, new BroadcastAnnouncement(this, activity, 2));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                BroadcastT1(fragment, view);
        }
    }

    private static void BroadcastT1(Object host, View btn) {
        BroadcastListFragment fragment = (BroadcastListFragment) host;
        try {
            Intent intent = new Intent(fragment.activity, GroupListActivity.class);
            // The -1 is stored as a long extra, so the receiving screen has to read it with a long
            // getter to get it back.
            intent.putExtra("PROFILE_ID", -1L);
            fragment.startActivity(intent);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

}
