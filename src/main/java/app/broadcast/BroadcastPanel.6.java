package app.broadcast;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomSpinnerAdapter;
import com.mobile.eris.custom.viewpager.CustomViewPager;
import com.mobile.eris.model.BroadcastInfo;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.ServerConfig;
import com.mobile.eris.model.UserInfo;
import com.seu.magicfilter.advanced.MagicBeautyFilter;
import app.camera.CameraController;
import app.camera.DefaultCameraController;
import app.config.ConfigManager;
import app.face.FaceDetector;
import app.filter.BeautyFilterController;
import app.grid.ThumbnailGrid;
import app.queue.QueueController;
import app.services.AppServices;
import app.text.StringHelper;
import app.tooltip.TooltipPosition;
import app.ui.DialogActionListener;
import app.ui.EffectSettings;
import app.ui.QueueView;
import app.util.AppContainer;
import app.util.AppHelper;
import app.util.ErrorReporter;
import app.util.UiUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Lazily builds and caches the broadcast screen's sub-controllers and panels. Each getter creates
 * its object once, on first use, and returns the same instance afterwards.
 */
public final class BroadcastPanel extends BroadcastChatController {
    public View faceMaskView;
    public QueueController queueController;
    public ThumbnailGrid thumbnailGrid;
    public BeautyFilterController beautyFilterController;
    public TextStylePanel textStylePanel;
    public boolean privateStream;
    public ViewerController viewerController;
    public int viewerCount;
    public int giftCount;
    public Long broadcastId;
    public StatusPanel statusPanel;
    public NotifyShareDialog notifyShareDialog;
    public DefaultCameraController cameraController;
    public FaceDetector faceDetector;
    public EffectSettings effectSettings;
    public FaceMaskController faceMaskController;

    public final QueueController getQueueController() {
        if (queueController == null) {
            LiveVideoBroadcastActivity activity = this.activity;
            QueueController controller = new QueueController(3);
            PendingQueue pendingQueue = new PendingQueue();
            pendingQueue.items = new LinkedList<>();
            controller.pendingQueue = pendingQueue;
            controller.activity = activity;
            controller.panel = this;
            controller.queueView = new QueueView(activity);
            queueController = controller;
        }
        return queueController;
    }

    public final void bindViewerAvatar(Participant participant, View container, ImageView avatarView) {
        // Skip reloading when the container already shows this person
        if (container != null && container.getTag() != null && container.getTag() instanceof Participant) {
            Participant tag = (Participant) container.getTag();
            if (tag != null && tag.getPersonId() != null && tag.getPersonId().equals(participant.getPersonId())) {
                container.setVisibility(0);
                return;
            }
        }
        // The participant must be non-null: its person id is read above and its fields are read
        // here.
        String url = AppHelper.getServerUrl() + "/image?fileId=" + participant.getFileId() + "&avatarId="
                + participant.getAvatarId() + "&personId=" + participant.getPersonId() + "&sex="
                + participant.getSex() + "&smallImage=true&circle=true";
        ((AppServices) MainActivity.services.imageLoader).loadImage(url, avatarView, "circle");
        container.setVisibility(0);
        // The tag is set after the image load is started, so the next call for the same person
        // takes the early return above.
        container.setTag(participant);
        container.setOnClickListener(new AvatarClickListener(this, participant, 0));
    }

    public final BroadcastInfo getBroadcastInfo() {
        return broadcastInfo;
    }

    public final void updateNewMessageCount(int count) {
        TextView view = (TextView) activity.findViewById(com.mobile.android.eris.R.id.broadcast_newmsg_count);
        if (count > 0) {
            // Only counts above 100 show "+99". Counts from 1 to 100, including 100 itself, go
            // through StringHelper.join. Zero or negative counts hide the badge.
            view.setText(count > 100 ? "+99" : StringHelper.join(count, "+"));
            view.setVisibility(0);
            return;
        }
        view.setVisibility(8);
    }

    public final TextStylePanel getTextStylePanel() {
        if (textStylePanel == null) {
            LiveVideoBroadcastActivity activity = this.activity;
            TextStylePanel panel = new TextStylePanel(1);
            panel.broadcastState = activity.broadcastState;
            ColorOptions colorOptions = new ColorOptions();
            // The text-style panel starts with white text on purple, with the first colour option
            // selected.
            colorOptions.backgroundColor = "#D500F9";
            colorOptions.textColor = "#FFFFFF";
            colorOptions.selectedIndex = 0;
            colorOptions.activity = activity;
            colorOptions.owner = panel;
            panel.colorOptions = colorOptions;
            textStylePanel = panel;
        }
        return textStylePanel;
    }

    public final void bindTopDiamondSender(Participant participant, View container, ImageView avatarView,
            TextView countView, int rank) {
        if (participant != null && participant.getDiamondCount() != null) {
            countView.setText(String.valueOf(participant.getDiamondCount()));
            // Counts longer than four characters, such as "12345", drop from 10sp to 8sp so they
            // fit. Unit 2 is TypedValue.COMPLEX_UNIT_SP.
            if (countView.getText().length() > 4) {
                countView.setTextSize(2, 8.0F);
            } else {
                countView.setTextSize(2, 10.0F);
            }
        }
        if (participant != null) {
            // Ranks 0, 1 and 2 map to the first, second and third crown. Any other rank leaves the
            // crowns untouched.
            if (rank == 0) {
                ImageView crownView = (ImageView) activity.findViewById(com.mobile.android.eris.R.id.broadcast_topdiamondsender_crown1);
                // Only "M" gets the male crown. Any other value, including null, gets the female
                // crown.
                if ("M".equals(participant.getSex())) {
                    crownView.setImageResource(com.mobile.android.eris.R.drawable.icon_crown_m1);
                } else {
                    crownView.setImageResource(com.mobile.android.eris.R.drawable.icon_crown_f1);
                }
            } else if (rank == 1) {
                ImageView crownView = (ImageView) activity.findViewById(com.mobile.android.eris.R.id.broadcast_topdiamondsender_crown2);
                if ("M".equals(participant.getSex())) {
                    crownView.setImageResource(com.mobile.android.eris.R.drawable.icon_crown_m2);
                } else {
                    crownView.setImageResource(com.mobile.android.eris.R.drawable.icon_crown_f2);
                }
            } else if (rank == 2) {
                ImageView crownView = (ImageView) activity.findViewById(com.mobile.android.eris.R.id.broadcast_topdiamondsender_crown3);
                if ("M".equals(participant.getSex())) {
                    crownView.setImageResource(com.mobile.android.eris.R.drawable.icon_crown_m3);
                } else {
                    crownView.setImageResource(com.mobile.android.eris.R.drawable.icon_crown_f3);
                }
            }
        }
        // Skip reloading when the container already shows this person
        if (container != null && container.getTag() != null && container.getTag() instanceof Participant) {
            Participant tag = (Participant) container.getTag();
            if (tag != null && tag.getPersonId() != null && tag.getPersonId().equals(participant.getPersonId())) {
                avatarView.setVisibility(0);
                container.setVisibility(0);
                return;
            }
        }
        String url = AppHelper.getServerUrl() + "/image?fileId=" + participant.getFileId() + "&avatarId="
                + participant.getAvatarId() + "&personId=" + participant.getPersonId() + "&sex="
                + participant.getSex() + "&smallImage=true&circle=true";
        ((AppServices) MainActivity.services.imageLoader).loadImage(url, avatarView, "circle");
        // A null file id or -1 gets the dark-white circle drawn behind the avatar. A real file id
        // clears that background.
        if (participant.getFileId() != null && !participant.getFileId().equals(-1L)) {
            avatarView.setBackground(null);
        } else {
            avatarView.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(),
                    com.mobile.android.eris.R.drawable.background_circle_darkwhite));
        }
        container.setVisibility(0);
        container.setTag(participant);
        container.setOnClickListener(new AvatarClickListener(this, participant, 1));
    }

    public final BeautyFilterController getBeautyFilterController() {
        if (beautyFilterController == null) {
            LiveVideoBroadcastActivity activity = this.activity;
            BeautyFilterController controller = new BeautyFilterController(3);
            HashMap map = new HashMap<>();
            controller.levels = map;
            controller.activity = activity;
            try {
                ServerConfig config = ConfigManager.instance.store.getSettings();
                // Server supplies "beauty,bright,tone,stepoffset" defaults
                if (!UiUtils.isBlank(config.getBeautyDefaults())) {
                    // The expected order is beauty, bright, tone, stepoffset. For example, "0.5,
                    // 0.3, 0.2, 2" sets them to 0.5, 0.3, 0.2 and 2.0. If there are fewer than
                    // four parts, or a part is not a number, this throws into the catch below. Any
                    // levels already assigned stay changed.
                    String[] parts = config.getBeautyDefaults().split(",");
                    // These are static fields on MagicBeautyFilter, so the server values become
                    // the defaults for every filter instance, not only this controller.
                    MagicBeautyFilter.defaultBeautyLevel = Float.parseFloat(parts[0].trim());
                    MagicBeautyFilter.defaultBrightLevel = Float.parseFloat(parts[1].trim());
                    MagicBeautyFilter.defaultToneLevel = Float.parseFloat(parts[2].trim());
                    MagicBeautyFilter.defaultStepoffset = Float.parseFloat(parts[3].trim());
                }
                // The map is filled only after parsing succeeds. On a parse failure none of these
                // entries are added, yet the controller is still cached below with an empty map.
                map.put(BeautyParam.TONE_LEVEL, MagicBeautyFilter.defaultToneLevel);
                map.put(BeautyParam.STEP_OFFSET, MagicBeautyFilter.defaultStepoffset);
                map.put(BeautyParam.BEAUTY_LEVEL, MagicBeautyFilter.defaultBeautyLevel);
                map.put(BeautyParam.BRIGHTNESS_LEVEL, MagicBeautyFilter.defaultBrightLevel);
                map.put(BeautyParam.CROP_LEVEL, config.getCropLevel());
            } catch (Exception e) {
                ErrorReporter.instance.reportSafely(e, true);
            }
            // The controller is cached even when reading the config failed, so the defaults are
            // not retried on later calls.
            beautyFilterController = controller;
        }
        return beautyFilterController;
    }

    public final void showPopup(View popupView, ImageView arrowView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                com.mobile.android.eris.R.style.TransparentPopupDialog2);
        builder.setView(popupView);
        if (!activity.isFinishing()) {
            Dialog dialog = builder.create();
            // The dialog is stored on the popup view's tag, so code holding only the view can
            // reach the dialog.
            popupView.setTag(dialog);
            // Measuring with 0,0 (UNSPECIFIED) gives the popup's natural size. The position maths
            // below needs that size before the dialog is shown.
            popupView.measure(0, 0);
            // Flag 2 is FLAG_DIM_BEHIND; clearing it keeps the broadcast behind the popup
            // undimmed.
            dialog.getWindow().clearFlags(2);
            int[] location = new int[2];
            arrowView.getLocationOnScreen(location);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(activity.getDrawable(com.mobile.android.eris.R.drawable.rounded_background_level2));
            // Place the popup centered above the arrow
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Gravity 51 is TOP|LEFT (48|3), so x and y below are absolute screen offsets rather
            // than offsets from the centre.
            attributes.gravity = 51;
            // Centres the popup on the arrow's left edge: an arrow at x=500 with a 300px-wide
            // popup gives x=350. This relies on the measure call above, because the popup has not
            // been laid out yet.
            attributes.x = location[0] - popupView.getMeasuredWidth() / 2;
            // Lifts the popup by its own height plus the arrow's height above the arrow's top. For
            // example, an arrow top of 1600, popup height 400 and arrow height 40 gives y=1160.
            attributes.y = location[1] - popupView.getMeasuredHeight() - arrowView.getMeasuredHeight();
            window.setAttributes(attributes);
            dialog.setOnDismissListener(new MenuArrowDismissListener(this, arrowView));
            arrowView.setImageDrawable(activity.getDrawable(com.mobile.android.eris.R.drawable.icon_broadcast_menuarrowdown));
            dialog.show();
        }
    }

    public final FaceMaskPanel getFaceMaskPanel() {
        if (facePanel == null) {
            View view = this.activity.getLayoutInflater()
                    .inflate(com.mobile.android.eris.R.layout.broadcast_facemask_view, null);
            faceMaskView = view;
            LiveVideoBroadcastActivity activity = this.activity;
            FaceMaskPanel panel = new FaceMaskPanel();
            panel.maskGroups = new HashMap<>();
            panel.maskItems = new HashMap<>();
            panel.rootView = view;
            panel.activity = activity;
            int screenWidth = UiUtils.getScreenSize(activity).x;
            // Full screen width; -2 is WRAP_CONTENT for the height.
            view.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, -2));
            panel.viewPager = (CustomViewPager) view.findViewById(com.mobile.android.eris.R.id.broadcast_facemask_view_pager);
            panel.pageIndicator = (LinearLayout) view.findViewById(com.mobile.android.eris.R.id.viewPagerIndicator);
            DotPageListener pageListener = new DotPageListener(panel);
            panel.viewPager.addOnPageChangeListener(pageListener);
            panel.topLayout = (ViewGroup) view.findViewById(com.mobile.android.eris.R.id.broadcast_face_masks_toplayout);
            (panel.stopButton = view.findViewById(com.mobile.android.eris.R.id.broadcast_face_tool_stop))
                    .setOnClickListener(new FaceMaskToolClickListener(panel, 0));
            panel.uploadButton = view.findViewById(com.mobile.android.eris.R.id.broadcast_face_tool_upload);
            // The upload tool is hidden for this package name. In every other package it gets a
            // click listener.
            if ("com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().mainActivity).getPackageName())) {
                panel.uploadButton.setVisibility(8);
            } else {
                panel.uploadButton.setOnClickListener(new FaceMaskToolClickListener(panel, 1));
            }
            (panel.deleteButton = view.findViewById(com.mobile.android.eris.R.id.broadcast_face_tool_delete))
                    .setOnClickListener(new FaceMaskToolClickListener(panel, 2));
            // Delete and mode start hidden; other code has to make them visible.
            panel.deleteButton.setVisibility(8);
            Spinner spinner = (Spinner) view.findViewById(com.mobile.android.eris.R.id.broadcast_face_tool_modeselector);
            panel.modeButton = view.findViewById(com.mobile.android.eris.R.id.broadcast_face_tool_mode);
            // Spinner positions are 0 normal, 1 mix and 2 monochrome. The selection listener
            // depends on this order.
            String[] modes = {UiUtils.getString(com.mobile.android.eris.R.string.broadcast_faceswap_normal),
                    UiUtils.getString(com.mobile.android.eris.R.string.broadcast_faceswap_mix),
                    UiUtils.getString(com.mobile.android.eris.R.string.broadcast_faceswap_monochrome)};
            spinner.setOnItemSelectedListener(new SpinnerSelectionListener(panel, 0));
            CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(activity, null, modes, 1);
            adapter.textColorRes = com.mobile.android.eris.R.color.white;
            adapter.textSizeSp = 12;
            spinner.setPopupBackgroundDrawable(spinner.getContext()
                    .getDrawable(com.mobile.android.eris.R.drawable.rounded_background_level3));
            spinner.setAdapter(adapter);
            // Starts in normal mode.
            spinner.setSelection(0);
            panel.modeButton.setOnClickListener(new SpinnerClickListener(spinner, 0));
            panel.modeButton.setVisibility(8);
            facePanel = panel;
        }
        return facePanel;
    }

    public final void setupGenderSpinner() {
        // Labels and icons are parallel arrays: 0 both, 1 girls, 2 guys. Reordering one without
        // the other mismatches the icons.
        String[] labels = {UiUtils.getString(com.mobile.android.eris.R.string.broadcast_allowed_gender_both),
                UiUtils.getString(com.mobile.android.eris.R.string.broadcast_allowed_gender_girls),
                UiUtils.getString(com.mobile.android.eris.R.string.broadcast_allowed_gender_guys)};
        int[] icons = {com.mobile.android.eris.R.drawable.icon_gender,
                com.mobile.android.eris.R.drawable.icon_gender_female,
                com.mobile.android.eris.R.drawable.icon_gender_male};
        Spinner spinner = (Spinner) activity.findViewById(com.mobile.android.eris.R.id.broadcast_gender_spinner);
        spinner.getBackground()
                .setColorFilter(activity.getResources().getColor(com.mobile.android.eris.R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        spinner.setOnItemSelectedListener(new OptionSelectionListener(this, 1));
        spinner.setAdapter(new CustomSpinnerAdapter(activity, icons, labels, 0));
        spinner.setSelection(0);
    }

    public final ThumbnailGrid getThumbnailGrid() {
        if (thumbnailGrid == null) {
            LiveVideoBroadcastActivity activity = this.activity;
            ThumbnailGrid grid = new ThumbnailGrid();
            grid.lock = new Object();
            grid.selected = null;
            grid.activity = activity;
            grid.panel = this;
            UiUtils.getScreenSize(activity);
            // Items are square, 80dp on each side, and that size is also the minimum.
            int size = UiUtils.dpToPx(activity, 80);
            grid.itemHeight = size;
            grid.itemWidth = size;
            grid.minItemSize = size;
            thumbnailGrid = grid;
        }
        return thumbnailGrid;
    }

    public final void setupGroupSpinner() {
        Object cached = ((HashMap) AppContainer.getInstance().cacheMap).get("BROADCASTABLE_GROUPS");
        if (cached != null && cached instanceof UserInfo[]) {
            UserInfo[] groups = (UserInfo[]) cached;
            // If there are no cached groups, or the array is empty, the groups spinner layout
            // keeps whatever visibility it already had.
            if (groups.length > 0) {
                activity.findViewById(com.mobile.android.eris.R.id.broadcast_groups_spinner_layout).setVisibility(0);
                int length = groups.length;
                int labelIndex = 1;
                // First entry is the "select group" prompt
                String[] labels = new String[length + 1];
                labels[0] = UiUtils.getString(com.mobile.android.eris.R.string.broadcast_group_select);
                int groupCount = groups.length;
                int groupIndex = 0;
                while (groupIndex < groupCount) {
                    labels[labelIndex] = groups[groupIndex].getName();
                    groupIndex++;
                    labelIndex++;
                }
                Spinner spinner = (Spinner) activity.findViewById(com.mobile.android.eris.R.id.broadcast_groups_spinner);
                spinner.getBackground()
                        .setColorFilter(activity.getResources().getColor(com.mobile.android.eris.R.color.white),
                        PorterDuff.Mode.SRC_ATOP);
                // The listener gets the labels and groups arrays, so it must follow the same
                // offset-by-one layout.
                spinner.setOnItemSelectedListener(new GroupSelectionListener(this, labels, groups));
                spinner.setAdapter(new CustomSpinnerAdapter(activity, null, labels, 0));
                spinner.setSelection(0);
            }
        }
    }

    public final ViewerController getViewerController() {
        if (viewerController == null) {
            Object defaultController = ViewerController.DEFAULT;
            LiveVideoBroadcastActivity activity = this.activity;
            ViewerController controller = new ViewerController();
            controller.activity = activity;
            controller.panel = this;
            viewerController = controller;
        }
        return viewerController;
    }

    public final void setupTypeSpinner() {
        // Position 0 is public and 1 is private. setSelection below relies on this order.
        String[] labels = {UiUtils.getString(com.mobile.android.eris.R.string.broadcast_type_public),
                UiUtils.getString(com.mobile.android.eris.R.string.broadcast_type_private)};
        int[] icons = {com.mobile.android.eris.R.drawable.icon_broadcasting_public,
                com.mobile.android.eris.R.drawable.icon_broadcast_private};
        Spinner spinner = (Spinner) activity.findViewById(com.mobile.android.eris.R.id.broadcast_type_spinner);
        spinner.getBackground()
                .setColorFilter(activity.getResources().getColor(com.mobile.android.eris.R.color.white),
                PorterDuff.Mode.SRC_ATOP);
        AppServices settings = (AppServices) MainActivity.services.settings;
        spinner.setOnItemSelectedListener(new StreamTypeSelectionListener(this, settings, 1));
        spinner.setAdapter(new CustomSpinnerAdapter(activity, icons, labels, 0));
        // The assignment inside the condition records the saved stream type in privateStream. A
        // missing or different setting means public, at position 0.
        if (privateStream = "private".equals(settings.getSetting("BROADCAST_STREAM_TYPE"))) {
            spinner.setSelection(1);
        } else {
            spinner.setSelection(0);
        }
        // Runs after privateStream is set, so the password view reflects the saved type.
        updatePrivatePasswordView();
    }

    public final FaceMaskController getFaceMaskController() {
        if (faceMaskController == null) {
            LiveVideoBroadcastActivity activity = this.activity;
            FaceMaskController controller = new FaceMaskController();
            controller.activity = activity;
            controller.panel = this;
            faceMaskController = controller;
        }
        return faceMaskController;
    }

    public final void confirmApplyFilters() {
        try {
            // The mask state is read before the dialog opens and handed to the listener. A later
            // change is not seen when the user answers.
            boolean active = getFaceMaskController().isActive();
            // If the broadcast is not live, the change is applied at once with no confirmation. A
            // null broadcastInfo throws and is reported by the catch.
            if (!broadcastInfo.isLive()) {
                applyFilters();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                    com.mobile.android.eris.R.style.RoundedDialogNoTitle);
            builder.setPositiveButton(UiUtils.getString(com.mobile.android.eris.R.string.general_yes), new DialogConfirmListener(1, this, active))
                    .setNegativeButton(UiUtils.getString(com.mobile.android.eris.R.string.general_no), new DismissListener(1));
            builder.setMessage(UiUtils.getString(com.mobile.android.eris.R.string.facemasks_activate_confirm));
            // When the activity is finishing, no dialog is shown and nothing is applied.
            if (!activity.isFinishing()) {
                builder.create().show();
                return;
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final NotifyShareDialog getNotifyFilter() {
        if (notifyShareDialog == null) {
            LiveVideoBroadcastActivity activity = this.activity;
            TextView label = (TextView) activity.findViewById(com.mobile.android.eris.R.id.broadcast_notify_filter_label);
            NotifyShareDialog dialog = new NotifyShareDialog();
            dialog.chosenContacts = new ArrayList<>();
            dialog.selectedTargets = new ArrayList<>();
            dialog.activity = activity;
            dialog.summaryText = label;
            notifyShareDialog = dialog;
        }
        return notifyShareDialog;
    }

    public final void confirmApplyFiltersForSession(BroadcastSession session) {
        try {
            // Same flow as confirmApplyFilters, but liveness comes from the given session rather
            // than broadcastInfo.
            if (!session.broadcast.isLive()) {
                applyFilters();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                    com.mobile.android.eris.R.style.RoundedDialogNoTitle);
            builder.setPositiveButton(UiUtils.getString(com.mobile.android.eris.R.string.general_yes), new SessionConfirmListener(this, 1))
                    .setNegativeButton(UiUtils.getString(com.mobile.android.eris.R.string.general_no), new DialogActionListener(29));
            builder.setMessage(UiUtils.getString(com.mobile.android.eris.R.string.facemasks_activate_confirm));
            if (!activity.isFinishing()) {
                builder.create().show();
                return;
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public final EffectSettings getEffectSettings() {
        if (effectSettings == null) {
            effectSettings = new EffectSettings();
        }
        return effectSettings;
    }

    public final void confirmApplyFacemask() {
        try {
            boolean active = getFaceMaskController().isActive();
            // Same flow as confirmApplyFilters, applying the face mask instead.
            if (!broadcastInfo.isLive()) {
                applyFacemask();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                    com.mobile.android.eris.R.style.RoundedDialogNoTitle);
            builder.setPositiveButton(UiUtils.getString(com.mobile.android.eris.R.string.general_yes), new DialogConfirmListener(0, this, active))
                    .setNegativeButton(UiUtils.getString(com.mobile.android.eris.R.string.general_no), new DismissListener(0));
            builder.setMessage(UiUtils.getString(com.mobile.android.eris.R.string.facemasks_activate_confirm));
            if (!activity.isFinishing()) {
                builder.create().show();
                return;
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Synchronized on this panel so that callers on different threads share one camera controller.
     */
    public final synchronized CameraController getCameraController() {
        if (cameraController == null) {
            cameraController = new DefaultCameraController(activity, this);
        }
        return cameraController;
    }

    public final void confirmApplyFacemaskForSession(BroadcastSession session) {
        try {
            // Same flow as confirmApplyFacemask, but liveness comes from the given session.
            if (!session.broadcast.isLive()) {
                applyFacemask();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                    com.mobile.android.eris.R.style.RoundedDialogNoTitle);
            builder.setPositiveButton(UiUtils.getString(com.mobile.android.eris.R.string.general_yes), new SessionConfirmListener(this, 0))
                    .setNegativeButton(UiUtils.getString(com.mobile.android.eris.R.string.general_no), new DialogActionListener(28));
            builder.setMessage(UiUtils.getString(com.mobile.android.eris.R.string.facemasks_activate_confirm));
            if (!activity.isFinishing()) {
                builder.create().show();
                return;
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Synchronized like getCameraController so that only one detector is created.
     */
    public final synchronized FaceDetector getFaceDetector() {
        if (faceDetector == null) {
            faceDetector = new FaceDetector(activity, this);
        }
        return faceDetector;
    }

    public final void updatePrivateRequestsView() {
        // Only private streams show the requests area and its tooltip. Public streams hide it with
        // GONE (8).
        if (privateStream) {
            activity.findViewById(com.mobile.android.eris.R.id.broadcast_private_view_requests_wrapper).setVisibility(0);
            AppHelper.showTooltip(activity.findViewById(com.mobile.android.eris.R.id.broadcast_private_view_requests_wrapper),
                    UiUtils.getString(com.mobile.android.eris.R.string.broadcast_private_stream_info), TooltipPosition.TOP, 8000,
                    com.mobile.android.eris.R.style.ToolTipLayoutHoianStyle);
            return;
        }
        activity.findViewById(com.mobile.android.eris.R.id.broadcast_private_view_requests_wrapper).setVisibility(8);
    }
}
