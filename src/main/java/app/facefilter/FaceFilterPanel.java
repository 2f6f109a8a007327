/*
 * Builds a tappable segment view and an adjustment dialog of seek bars for one face filter type,
 * and tracks which filter types are enabled in static lists shared by every panel of the current
 * activity. State changes go through applyState. Enabling or disabling runs applyFilters, which
 * hands the enabled type names, in enum order, to the conference render thread or queues them in
 * pendingActions. It then adds or removes the face-filter effect on the live session or toggles it
 * on the camera holder. Each slider's seek bar is tagged from its key, so restoreState and the
 * reset action can find it again. Beauty panels also show an effects switch whose state is saved
 * in preferences.
 */
package app.facefilter;

import app.util.CrashReporter;
import app.util.AppUtils;

import app.ui.ShowHandler;

import app.broadcast.BroadcastPanel;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.custom.FilterDialog;
import com.pixpark.gpupixel.GPUPixelSourceErra;

import app.broadcast.game.ProgressBarListener;

import app.effect.DispatchRunnable;
import app.effect.EffectType;
import app.effect.LiveSession;
import app.effect.SessionHandle;

import app.sticker.CameraHolder;

import app.util2.IntArrays;

import app.conference.ConferenceRegistry;

import app.base2.PrefsManager;
import app.base2.StoryPrefs;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedDeque;

public class FaceFilterPanel {

    /**
     * Hash of the activity that last built a segment; when a different activity builds one, the
     * shared static lists are cleared so stale filter state does not carry over.
     */
    public static int activityHash = 0;

    public final FilterType type;
    public final BaseActivity activity;
    /**
     * Segment view from createView; applyState passes it on to mark the segment selected or not.
     */
    public View view;
    /**
     * Null until showDialog first runs; restoreState skips all work while it is null, and the
     * reset action needs it to find the seek bars.
     */
    public View dialogView;
    /**
     * Built once by showDialog and reused; later calls only show it again.
     */
    public FilterDialog dialog;
    public int titleRes;
    public int iconRes;
    /**
     * Parameters shown as seek bars in the dialog, in list order; their progress values are
     * changed by the reset action.
     */
    public ArrayList<FilterSlider> sliders;
    /**
     * Beauty effects flag; written by actions 5 and 6, and read when enabling so the live session
     * only gets effects while the filter is on.
     */
    public boolean effectEnabled;
    public SwitchCompat effectSwitch;
    public SwitchCompat defaultSwitch;
    /**
     * Set on every showDialog call; cleared at once when an existing dialog is reused, otherwise
     * left set while the dialog is built.
     */
    public boolean pendingShow;
    /**
     * Guards dispatching filter names to the render thread; applyFilters waits on it after
     * posting.
     */
    public final Object lock = new Object();

    /**
     * Raw list of FilterType values; enable and disable check contains first, so each type appears
     * at most once.
     */
    public static final ArrayList enabledFilters = new ArrayList();
    /**
     * Only read by createView to choose the segment's initial selected look, and cleared with
     * enabledFilters on an activity change.
     */
    public static final ArrayList shownFilters = new ArrayList();
    /**
     * Filter-name tasks made while no conference render handler exists; runPendingActions drains
     * them later.
     */
    public static final ConcurrentLinkedDeque pendingActions = new ConcurrentLinkedDeque();

    public FaceFilterPanel(BaseActivity activity, FilterType type, View view) {
        this.type = type;
        this.activity = activity;
        this.view = view;
    }

    /**
     * Puts saved slider progress back onto the dialog's seek bars, and for beauty panels the
     * effects flag onto its switch; any failure, such as a missing seek bar, is reported instead
     * of thrown.
     */
    public static void restoreState(FaceFilterPanel panel) {
        try {
            if (panel.dialogView != null) {
                for (FilterSlider slider : panel.sliders) {
                    ((AppCompatSeekBar) panel.dialogView.findViewWithTag(
                            androidx.datastore.preferences.protobuf.a_2.D(slider.key)))
                            .setProgress(slider.progress);
                }
                if (FilterType.BEAUTY.equals(panel.type)) {
                    SwitchCompat effectSwitch = panel.effectSwitch;
                    if (effectSwitch != null) {
                        effectSwitch.setChecked(panel.effectEnabled);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.reporter.report(e, true);
        }
    }

    /**
     * Inflates the segment row, fills in title and icon, and tags the view with this panel under
     * the layout id so the panel can be found from the view.
     */
    public final View createView() {

        // Filter state is reset whenever a different activity builds the panel
        if (activityHash != this.activity.hashCode()) {
            enabledFilters.clear();
            shownFilters.clear();
        }

        // Recorded after the check, so only the first build in a new activity clears the lists.
        activityHash = this.activity.hashCode();

        view = activity.getViewFromLayout(R.layout.broadcast_filter_segment, null);

        TextView textTitle = (TextView) view.findViewById(R.id.broadcast_face_filter_title);
        textTitle.setText(AppUtils.resolveString(titleRes));

        ImageView imageView = (ImageView) view.findViewById(R.id.broadcast_face_filter_icon);
        imageView.setImageDrawable(activity.getDrawable(iconRes));

        // The segment uses listener mode 0; the dialog buttons use modes 1 and 2 of the same
        // listener class.
        view.setOnClickListener(new FilterClickListener(this, 0));
        // A type previously shown is drawn as selected when the segment is rebuilt.
        boolean isFilterShown = shownFilters.contains(type);

        FaceFilterManager filterManager = FaceFilterManager.getInstance();
        filterManager.setSegmentSelected(activity, view, type, isFilterShown);

        view.setTag(R.layout.broadcast_filter_segment, this);
        return view;
    }

    /**
     * In RTMP mode the conference registry's session is used, otherwise the session held by the
     * broadcaster's texture interceptor; any other activity gets null.
     */
    public final LiveSession getSession() {
        if (activity instanceof LiveVideoBroadcastActivity) {
            LiveVideoBroadcastActivity broadcastActivity = (LiveVideoBroadcastActivity) activity;
            if (broadcastActivity.isRtmpMode) {
                return ConferenceRegistry.getInstance().getSession();
            }
            return (LiveSession) broadcastActivity.getBroadcaster().textureInterceptor.session;
        }
        return null;
    }

    /**
     * Opens the filter's dialog, building it on the first call. Building first enables the filter,
     * so opening the dialog turns the filter on.
     */
    public static void showDialog(FaceFilterPanel panel) {
        panel.pendingShow = true;

        if (panel.dialog != null) {
            panel.pendingShow = false;
            panel.dialog.show();
            return;
        }

        GPUPixelSourceErra.get().init(panel.activity, null);
        // Enabling happens before dialogView exists; actions 1 and 2 do not touch dialogView, so
        // this order is allowed.
        panel.enable();

        panel.dialogView = panel.activity.getViewFromLayout(R.layout.broadcast_filter_adjust, null);

        panel.defaultSwitch = (SwitchCompat)
                panel.dialogView.findViewById(R.id.broadcast_face_filter_slider_default_switch);

        panel.effectSwitch = panel.dialogView.findViewById(R.id.broadcast_face_filter_slider_effect_switch);

        panel.defaultSwitch.setOnCheckedChangeListener(new FilterCheckListener(panel, 0));

        // Only beauty panels show the effects switch; its listener is attached before setChecked,
        // so it also sees the initial value if that changes the switch.
        if (FilterType.BEAUTY.equals(panel.type)) {
            panel.effectSwitch.setVisibility(View.VISIBLE);
            panel.effectSwitch.setOnCheckedChangeListener(new FilterCheckListener(panel, 1));
            panel.effectSwitch.setTag("auto");
            panel.effectSwitch.setChecked(panel.effectEnabled);
        } else {
            panel.effectSwitch.setVisibility(View.GONE);
        }

        AppCompatButton applyButton = panel.dialogView.findViewById(R.id.broadcast_face_filter_activate);
        AppCompatButton disableButton = panel.dialogView.findViewById(R.id.broadcast_face_filter_disable);

        applyButton.setOnClickListener(new FilterClickListener(panel, 1));
        disableButton.setOnClickListener(new FilterClickListener(panel, 2));

        TextView title = panel.dialogView.findViewById(R.id.broadcast_face_filter_title);
        ImageView icon = panel.dialogView.findViewById(R.id.broadcast_face_filter_icon);

        icon.setImageDrawable(panel.activity.getDrawable(panel.iconRes));
        title.setText(AppUtils.resolveString(panel.titleRes));

        LinearLayout sliderLayout =
                panel.dialogView.findViewById(R.id.broadcast_face_filter_slider_layout);

        int margin = AppUtils.dpToPx(panel.activity, 8);
        // The dialog takes 90 percent of the screen width, rounded; for example 1080 px gives 972
        // px.
        int width = (int) Math.round(AppUtils.getScreenSize(panel.activity).x * 0.9);

        sliderLayout.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
        );

        for (FilterSlider slider : panel.sliders) {

            LinearLayout layout = new LinearLayout(panel.activity);
            layout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams lp =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );

            lp.setMargins(margin, margin, margin, margin);
            layout.setLayoutParams(lp);

            TextView label = new TextView(panel.activity);
            label.setGravity(Gravity.RIGHT);
            label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // A slider with titleRes 0 gets an empty label that still takes its place above the
            // seek bar.
            if (slider.titleRes != 0) {
                label.setText(AppUtils.resolveString(slider.titleRes));
                label.setTextColor(panel.activity.getResources().getColor(R.color.aluminum));
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            }

            AppCompatSeekBar seekBar = new AppCompatSeekBar(panel.activity);
            // The same tag is rebuilt from slider.key in restoreState and applyState(3) to find
            // this seek bar.
            seekBar.setTag(androidx.datastore.preferences.protobuf.a_2.D(slider.key));

            seekBar.getThumb().setColorFilter(
                    panel.activity.getResources().getColor(R.color.material_yellow_accent_400),
                    PorterDuff.Mode.SRC_ATOP
            );

            seekBar.getProgressDrawable().setColorFilter(
                    panel.activity.getResources().getColor(R.color.material_red_600),
                    PorterDuff.Mode.SRC_ATOP
            );

            seekBar.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    )
            );

            seekBar.setPadding(margin, margin, margin, margin);
            // The maximum is set before the progress because a seek bar clamps progress to its
            // current max; with maxValue 200 and progress 150, the other order would store 100
            // under the default max.
            seekBar.setMax(slider.maxValue);
            // The listener is attached before the initial setProgress, so it also receives that
            // change when the value is not 0.
            seekBar.setOnSeekBarChangeListener(new ProgressBarListener(panel, slider, 2));
            seekBar.setProgress(slider.progress);

            layout.addView(label);
            layout.addView(seekBar);
            sliderLayout.addView(layout);
        }

        panel.dialog = new FilterDialog(panel.activity, R.style.TransparentPopupDialog2);
        panel.dialog.setContentView(panel.dialogView);

        // The dialog sits at the bottom of the screen without dimming what is behind it, so the
        // broadcast stays visible.
        panel.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams params =
                panel.dialog.getWindow().getAttributes();

        panel.dialog.getWindow().setBackgroundDrawable(
                panel.activity.getDrawable(R.drawable.rounded_background_level1)
        );

        params.width = width;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        panel.dialog.getWindow().setAttributes(params);

        panel.dialog.setOnShowListener(new ShowHandler(panel, 3));
        panel.dialog.show();
    }

    /**
     * Runs queued tasks on the calling thread until poll returns null, so tasks added while
     * draining also run; nothing happens on an empty deque.
     */
    public static void runPendingActions() {
        ConcurrentLinkedDeque actions = pendingActions;
        if (!actions.isEmpty()) {
            Runnable runnable;
            while ((runnable = (Runnable) actions.poll()) != null) {
                runnable.run();
            }
        }
    }

    /**
     * Does nothing if the type is already enabled, so applyState(1) runs once per change.
     */
    public final void enable() {
        if (!enabledFilters.contains(type)) {
            enabledFilters.add(type);
            applyState(1);
        }
    }

    /**
     * Actions: 1 enable, 2 disable, 3 reset sliders, 5/6 beauty effects on/off, 7 uncheck the default switch.
     */
    public final void applyState(int action) {
        try {
            // Actions 1 and 2 fall through to the filter update at the end; every other code is
            // handled in the branches below.
            boolean enabling = IntArrays.matches(1, action);
            if (!enabling && !IntArrays.matches(2, action)) {
                // Reset: each slider goes back to defaultProgress and its seek bar is updated;
                // beauty panels also turn their effects off through action 6.
                if (IntArrays.matches(3, action)) {
                    for (FilterSlider slider : sliders) {
                        slider.progress = slider.defaultProgress;
                        ((AppCompatSeekBar) dialogView.findViewWithTag(
                                androidx.datastore.preferences.protobuf.a_2.D(slider.key)))
                                .setProgress(slider.progress);
                    }
                    if (FilterType.BEAUTY.equals(type)) {
                        applyState(6);
                        return;
                    }
                    return;
                }
                // Codes other than 5, 6 and 7 change nothing.
                if (!IntArrays.matches(5, action) && !IntArrays.matches(6, action)) {
                    if (IntArrays.matches(7, action)) {
                        defaultSwitch.setChecked(false);
                        return;
                    }
                    return;
                }
                // Action 5 sets effectEnabled to true and action 6 sets it to false.
                effectEnabled = IntArrays.matches(5, action);
                if (usesEffectSession()) {
                    getSession().effectsEnabled = effectEnabled;
                }
                // Turning effects on unchecks the default switch; turning them off leaves it as it
                // is.
                if (effectEnabled) {
                    defaultSwitch.setChecked(false);
                }
                StoryPrefs filterStore = PrefsManager.getInstance().filterStore;
                boolean enabled = effectEnabled;
                // Saved under a key built from the type name, for example "FF_BEAUTYEFFECTS", with
                // the value "true" or "false".
                filterStore.manager.prefs.putString("FF_" + type.name() + "EFFECTS", String.valueOf(enabled));
                return;
            }
            // Reached only for actions 1 and 2, after the enabled list has already been changed.
            applyFilters();
            if (FilterType.BEAUTY.equals(type) && usesEffectSession()) {
                // On disable the session's effects always go off; on enable they follow
                // effectEnabled.
                getSession().effectsEnabled = effectEnabled && IntArrays.matches(1, action);
            }
            FaceFilterManager filterManager = FaceFilterManager.getInstance();
            boolean selected = IntArrays.matches(1, action);
            filterManager.setSegmentSelected(activity, view, type, selected);
        } catch (Exception e) {
            // Any failure, including an interrupted wait in applyFilters, is reported and not
            // thrown to the caller.
            CrashReporter.reporter.report(e, true);
        }
    }

    /**
     * Does nothing if the type is not enabled.
     */
    public final void disable() {
        if (enabledFilters.contains(type)) {
            enabledFilters.remove(type);
            applyState(2);
        }
    }

    public final void applyFilters() throws InterruptedException {
        // Sized to the list, which holds no duplicates, so every slot is filled; names follow enum
        // order, not the order filters were enabled in.
        String[] names = new String[enabledFilters.size()];
        int index = 0;
        for (FilterType filterType : FilterType.values()) {
            if (enabledFilters.contains(filterType)) {
                names[index] = filterType.name();
                index++;
            }
        }
        synchronized (lock) {
            boolean inConference = activity instanceof LiveVideoBroadcastActivity
                    ? ((LiveVideoBroadcastActivity) activity).isRtmpMode
                    : false;
            Handler handler;
            // A render handler is looked up only in RTMP conference mode; in every other case the
            // task is queued.
            if (inConference) {
                handler = ConferenceRegistry.getInstance().getSession().renderView.getHandler();
            } else {
                handler = null;
            }
            DispatchRunnable task = new DispatchRunnable(this, names, 13);
            if (handler == null) {
                // no render thread yet, run later
                pendingActions.add(task);
            } else {
                handler.post(task);
                // Waits on lock for at most 500 ms after posting, releasing it meanwhile, before
                // the effect is changed below.
                lock.wait(500L);
            }
        }
        EffectType faceFilter = EffectType.FACE_FILTER;
        // With at least one filter enabled the face-filter effect is turned on; with none it is
        // turned off through the same two routes.
        if (enabledFilters.size() > 0) {
            // usesEffectSession is true only for LiveVideoBroadcastActivity, so the cast branch is
            // the one taken here.
            if (usesEffectSession()) {
                SessionHandle handle = activity instanceof LiveVideoBroadcastActivity
                        ? ((LiveVideoBroadcastActivity) activity).getSessionHandle()
                        : null;
                handle.addEffect(faceFilter);
                return;
            }
            CameraHolder cameraHolder = null;
            if (activity instanceof LiveVideoBroadcastActivity) {
                LiveVideoBroadcastActivity broadcastActivity = (LiveVideoBroadcastActivity) activity;
                BroadcastPanel broadcastPanel = broadcastActivity.broadcastController;
                // The camera holder is created on demand, so the face filter can be toggled before
                // the camera has been set up elsewhere.
                if (broadcastPanel.cameraHolder == null) {
                    broadcastPanel.ensureCameraHolder();
                }
                cameraHolder = broadcastActivity.broadcastController.cameraHolder;
            }
            if (cameraHolder != null) {
                cameraHolder.setFaceFilterEnabled(true);
            }
            return;
        }
        // Same routes as above, now removing the effect or turning the camera holder's face filter
        // off.
        if (usesEffectSession()) {
            SessionHandle handle = activity instanceof LiveVideoBroadcastActivity
                    ? ((LiveVideoBroadcastActivity) activity).getSessionHandle()
                    : null;
            handle.removeEffect(faceFilter);
            return;
        }
        CameraHolder cameraHolder = null;
        if (activity instanceof LiveVideoBroadcastActivity) {
            LiveVideoBroadcastActivity broadcastActivity = (LiveVideoBroadcastActivity) activity;
            BroadcastPanel broadcastPanel = broadcastActivity.broadcastController;
            if (broadcastPanel.cameraHolder == null) {
                broadcastPanel.ensureCameraHolder();
            }
            cameraHolder = broadcastActivity.broadcastController.cameraHolder;
        }
        if (cameraHolder != null) {
            cameraHolder.setFaceFilterEnabled(false);
        }
    }

    /**
     * Picks the live session route over the camera holder route; any activity that is not a
     * LiveVideoBroadcastActivity uses the camera holder route.
     */
    public final boolean usesEffectSession() {
        if (activity instanceof LiveVideoBroadcastActivity) {
            return ((LiveVideoBroadcastActivity) activity).isLiveSourceActive();
        }
        return false;
    }
}
