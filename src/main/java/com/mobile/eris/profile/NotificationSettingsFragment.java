/*
 * Shows the notification settings screen: onCreateView inflates the layout, and
 * setupNotificationBoxes wires seven labelled check boxes to stored preferences. Each box takes
 * its starting state from PrefsManager and hands changes to an EffectsHelper listener with its own
 * id. Setup runs only when MainActivity.instance.mainLoader is set; otherwise the boxes keep their
 * layout defaults.
 */
package com.mobile.eris.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.LabelWithCheckBox;

import app.base2.PrefsManager;
import app.broadcast.EffectsHelper;
import app.util.AppUtils;
import app.util.AppGlobals.ErrorLogger;

public class NotificationSettingsFragment extends UpdateUserFragment {

    /**
     * Expects a view containing all seven box ids; a missing id gives a null from findViewById,
     * and the setup call then throws into the caller's catch.
     */
    public final void setupNotificationBoxes(View view) {

        // Without mainLoader, no box is set up and no box gets a listener.
        if(MainActivity.instance.mainLoader != null) {

            LabelWithCheckBox labelCheckBox;

            labelCheckBox = (LabelWithCheckBox) view.findViewById(R.id.notify_messages);
            // For the five string-backed boxes, any stored value other than the exact string
            // "false" leaves the box checked.
            labelCheckBox.setup(null, AppUtils.getString(R.string.notify_messages),
                    !"false".equals(PrefsManager.getInstance().getString("NOTIFY_ALERTS")), true);
            // Each box gets its own EffectsHelper id, 4 to 10. Reusing an id would route
            // two boxes to the same handler.
            labelCheckBox.setResultListener(new EffectsHelper(4));

            labelCheckBox = (LabelWithCheckBox) view.findViewById(R.id.notify_app_inside_notifications);
            labelCheckBox.setup(null, AppUtils.getString(R.string.notify_app_inside_notifications),
                    !"false".equals(PrefsManager.getInstance().getString("NOTIFY_INSIDE_ALERTS")), true);
            labelCheckBox.setResultListener(new EffectsHelper(5));

            labelCheckBox = (LabelWithCheckBox) view.findViewById(R.id.notify_groups);
            labelCheckBox.setup(null, AppUtils.getString(R.string.notify_groups),
                    !"false".equals(PrefsManager.getInstance().getString("NOTIFY_GROUPS")), true);
            labelCheckBox.setResultListener(new EffectsHelper(6));

            labelCheckBox = (LabelWithCheckBox) view.findViewById(R.id.notify_livestreams);
            labelCheckBox.setup(null, AppUtils.getString(R.string.notify_livestreams),
                    !"false".equals(PrefsManager.getInstance().getString("NOTIFY_LIVE_STREAMS")), true);
            labelCheckBox.setResultListener(new EffectsHelper(7));

            labelCheckBox = (LabelWithCheckBox) view.findViewById(R.id.notify_stories);
            // The stories and invitations boxes read a boolean from beautyStore instead of a
            // string key.
            labelCheckBox.setup(null, AppUtils.getString(R.string.notify_stories),
                    PrefsManager.getInstance().beautyStore.isNotifyStories(), true);
            labelCheckBox.setResultListener(new EffectsHelper(8));

            labelCheckBox = (LabelWithCheckBox) view.findViewById(R.id.notify_emoji_reactions);
            labelCheckBox.setup(null, AppUtils.getString(R.string.notify_emoji_reactions),
                    !"false".equals(PrefsManager.getInstance().getString("NOTIFY_EMOJI_REACTIONS")), true);
            labelCheckBox.setResultListener(new EffectsHelper(9));

            labelCheckBox = (LabelWithCheckBox) view.findViewById(R.id.notify_invitations);
            labelCheckBox.setup(null, AppUtils.getString(R.string.inv_setting_notify_invitations),
                    PrefsManager.getInstance().beautyStore.isNotifyInvitations(), true);
            labelCheckBox.setResultListener(new EffectsHelper(10));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;

        try {

            // Inflated with attachToRoot false, since the fragment framework attaches the returned
            // view.
            view = inflater.inflate(R.layout.update_user_notification_fragment, container, false);

            setupNotificationBoxes(view);

        } catch(Throwable e) { ErrorLogger.instance.logError(e, true); }

        // If inflation throws, null is returned; if only the box setup throws, the inflated view
        // is still returned.
        return view;
    }
}
