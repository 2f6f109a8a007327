package app.broadcast;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import app.base2.SessionState;
import app.storage.ImageLoader;
import app.stream.StreamSession;
import app.ui.ActionClickListener5;
import app.ui.ChatInputPanel;
import app.ui.ChatWindow;
import app.telbelor.edit.DialogActionListener;
import app.util.AppContainer;
import app.util.DeviceInfo2;
import app.util.ErrorReporter;
import app.util.UiUtils;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomSpinnerAdapter;
import com.mobile.eris.model.Booking;

// Broadcast screen controller: roulette, block, password, chat input styling
// and tools/bottom-menu dialogs.
public final class BroadcastPanel extends BroadcastChatController {
    public boolean controlsVisible;
    public boolean muted;
    public StreamSession streamSession;
    public boolean fullScreen;
    public ChatInputPanel chatController;
    public boolean inputFocusPending;
    public String privatePassword;
    public boolean restarting;
    public int viewerCount;
    /**
     * Index into the five block time choices, used as the spinner's initial selection.
     */
    public int blockTimeIndex;
    public Long broadcastId;
    public ParticipantsPanel participantsPanel;
    public ChatWindow chatWindow;
    public AlertDialog optionsDialog;
    public ImageView avatarView3;
    public MirrorViewController layoutState;
    public RouletteDialog joinerAdapter;
    public GestureDetector gestureDetector;
    public AlertDialog activeDialog2;
    public Booking blockTarget;
    public Long blockTargetId;

    public static void showRouletteDialog(BroadcastPanel panel, Booking member) {
        try {
            // The roulette dialog helper is created once and reused for later calls.
            if (panel.joinerAdapter == null) panel.joinerAdapter = new RouletteDialog(panel.activity);
            final LayoutInflater inflater = panel.activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.broadcast_roulette_entitle, null);
            final ImageView memberImage = layout.findViewById(R.id.broadcast_roulette_entitle_member_img);
            final TextView memberName = layout.findViewById(R.id.broadcast_roulette_entitle_member_name);
            final TextView memberInfo = layout.findViewById(R.id.broadcast_roulette_entitle_member_info);
            final AppCompatButton entitleButton = layout.findViewById(R.id.broadcast_roulette_sendtomember);
            ((ImageLoader) MainActivity.appServices.imageLoader).loadImage(member, "smallImage=true", memberImage, "circle");
            // Only the name is truncated; the age is appended afterwards so it is never cut off.
            String name = UiUtils.truncate(15, member.getName(), true);
            if (member.getAge() != null) name = name + ", " + member.getAge();
            memberName.setText(name);
            // The info line appears only when both city and country are present; only the city is
            // truncated.
            if (UiUtils.isEmpty(member.getCity()) || UiUtils.isEmpty(member.getCountry())) {
                memberInfo.setVisibility(View.GONE);
            } else {
                String info = UiUtils.truncate(15, member.getCity(), true);
                info = info + ", " + member.getCountry();
                memberInfo.setVisibility(View.VISIBLE);
                memberInfo.setText(info);
            }
            final Spinner trialSpinner = layout.findViewById(R.id.broadcast_roulette_trials_spinner);
            final String[] choices = new String[]{"1", "3", "5", "8", "12", "16", "20"};
            final CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(panel.activity, null, choices, 0);
            trialSpinner.getBackground().setColorFilter(panel.activity.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            trialSpinner.setOnItemSelectedListener(new TrialsSelectionListener());
            entitleButton.setOnClickListener(new ActionClickListener5(panel, choices, trialSpinner, member, entitleButton, 2));
            trialSpinner.setAdapter(adapter);
            // Index 3 preselects "8" from the trial choices; selection is set after the adapter
            // because the spinner has no items before that.
            trialSpinner.setSelection(3);
            AlertDialog.Builder builder = new AlertDialog.Builder(panel.activity, R.style.RoundedDialogNoTitle);
            builder.setView(layout);
            if (!panel.activity.isFinishing()) {
                Dialog dialog = builder.create();
                // The tag is set only when a dialog is created, so while the activity is finishing
                // the button's tag stays unset.
                entitleButton.setTag(dialog);
                dialog.show();
            }
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public static void blockMember(BroadcastPanel panel, Long targetId, Booking member) {
        try {
            // The target is stored before the early return, so a reused dialog acts on the newest
            // member and not the one it was first built for.
            panel.blockTarget = member;
            panel.blockTargetId = targetId;
            // The block dialog is built once and only reshown after that, so its spinner keeps its
            // last selection and the host-only row keeps the visibility set on first build.
            if (panel.activeDialog2 != null) {
                panel.activeDialog2.show();
                return;
            }

            final LayoutInflater inflater = panel.activity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.broadcast_block_view, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(panel.activity, R.style.RoundedDialogNoTitle);
            builder.setView(layout);
            if (!panel.activity.isFinishing()) {
                // The field is assigned only when the activity is not finishing, so a call made
                // while finishing leaves it null and the next call builds the dialog again.
                panel.activeDialog2 = builder.create();
                panel.activeDialog2.show();
                final Spinner spinner = layout.findViewById(R.id.broadcast_blocktime_spinner);
                spinner.setOnItemSelectedListener(new PanelItemSelectedListener(panel, 0));
                final String[] choices = new String[]{ UiUtils.getString(R.string.broadcast_block_time_untillfinish), UiUtils.getString(R.string.broadcast_block_time_1minute), UiUtils.getString(R.string.broadcast_block_time_5minutes), UiUtils.getString(R.string.broadcast_block_time_15minutes), UiUtils.getString(R.string.broadcast_block_time_30minutes)};
                final CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(panel.activity, null, choices, 0);
                spinner.setAdapter(adapter);
                // blockTimeIndex must stay within 0..4, matching the five choices; 0 is the "until
                // finish" entry.
                spinner.setSelection(panel.blockTimeIndex);
                final View wrapper = layout.findViewById(R.id.broadcast_blocktime_spinner_parent);
                wrapper.setOnClickListener(new SpinnerClickListener(spinner, 1));
                final AppCompatButton fromBroadcasting = layout.findViewById(R.id.broadcast_block_frombroadcasting);
                fromBroadcasting.setOnClickListener(new PanelClickListener(panel, 13));
                final View foreverLayout = layout.findViewById(R.id.broadcast_block_forever_layout);
                // The "forever" option is shown only to the host.
                if (panel.isHost()) {
                    foreverLayout.setVisibility(View.VISIBLE);
                    final TextView forever = layout.findViewById(R.id.broadcast_block_forever);
                    // The localized text is wrapped in <u> and parsed as HTML, so any markup
                    // inside the string is parsed too.
                    forever.setText(Html.fromHtml("<u>" + UiUtils.getString(R.string.broadcast_block_forever) + "</u>"));
                    forever.setOnClickListener(new PanelClickListener(panel, 14));
                } else {
                    foreverLayout.setVisibility(View.GONE);
                }
            }
        } catch (final Throwable e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public static void activateMessageInput(BroadcastPanel panel) {
        try {
            // The pending flag is cleared first so the focus request is not repeated even if a
            // later step throws.
            panel.inputFocusPending = false;
            panel.setTextMessageMode(null, true);

            final EditText input = panel.activity.findViewById(R.id.broadcast_text_msg);
            // The keyboard is shown for the focused view, so focus must be requested before
            // showSoftInput.
            input.requestFocus();
            final InputMethodManager imm = (InputMethodManager) panel.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, 0);
            final ImageView sendButton = panel.activity.findViewById(R.id.broadcast_send_msg);
            final ImageView topSwitch = panel.activity.findViewById(R.id.broadcast_enable_top_msg);
            panel.updateEmoticonButton(sendButton, topSwitch, false);
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public static void showPasswordDialog(BroadcastPanel panel, final TextView targetView, final String initialPassword) {
        // Unlike the other helpers, this one has no catch, so any exception here reaches the
        // caller.
        AlertDialog.Builder builder = new AlertDialog.Builder(panel.activity, R.style.RoundedDialog);
        final LayoutInflater inflater = panel.activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.broadcast_private_password_define, null);
        final EditText textInput = (EditText) view.findViewById(R.id.broadcast_private_password);
        textInput.setText(initialPassword);
        builder.setPositiveButton(UiUtils.getString(R.string.general_okay), new DialogActionListener(panel, 4, textInput, targetView)).setNegativeButton(UiUtils.getString(R.string.general_cancel), new DialogButtonListener(5));
        builder.setView(view);
        final Dialog dialog = builder.create();
        // The dialog is built in every case but shown only while the activity is not finishing.
        if (!panel.activity.isFinishing()) {
            dialog.show();
        }
    }

    public static void updateInputContainerStyle(BroadcastPanel panel, final boolean focused, final View view, final EditText input, final ImageView dynamicImage) {
        try {
            // The cast requires the view to sit in a LinearLayout; otherwise the
            // ClassCastException is caught and reported.
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            final int sideMargin = UiUtils.dpToPx(panel.activity, 15);
            final int topMargin = UiUtils.dpToPx(panel.activity, 10);
            if (focused) {
                dynamicImage.setVisibility(View.VISIBLE);
                view.setBackgroundColor(panel.activity.getResources().getColor(R.color.white));
                input.setTextColor(panel.activity.getResources().getColor(R.color.black));
                input.setHintTextColor(panel.activity.getResources().getColor(R.color.base));
                // Unit 2 is TypedValue.COMPLEX_UNIT_SP; focused input uses 15sp on white with no
                // side margins, unfocused uses 12sp on transparent with 15dp side margins.
                input.setTextSize(2, 15.0F);
                params.setMargins(0, topMargin, 0, 0);
            } else {
                dynamicImage.setVisibility(View.GONE);
                view.setBackgroundColor(Color.TRANSPARENT);
                input.setTextColor(panel.activity.getResources().getColor(R.color.white));
                input.setTextSize(2, 12.0F);
                input.setHintTextColor(panel.activity.getResources().getColor(R.color.white));
                params.setMargins(sideMargin, topMargin, sideMargin, 0);
            }
            input.setHint(UiUtils.getString(R.string.say_something_to_member));
            // Margins changed on the params take effect only once the params are set back on the
            // view.
            view.setLayoutParams(params);
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public static void sendChatMessage(BroadcastPanel panel, final ViewGroup messageView, final EditText textInput, final long destinationPeerId) {
        try {
            final String text = textInput.getText().toString();
            // The field is cleared before sending, so if sendText throws the typed text is gone
            // and only the error is reported.
            textInput.setText("");
            // The chat input panel is created on first send and reused afterwards.
            if (panel.chatController == null) panel.chatController = new ChatInputPanel();
            panel.chatController.sendText(null, destinationPeerId, text, String.valueOf(80));
            panel.messageSender.onMessageSent(messageView);
        } catch (Exception e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public static void showBottomMenu(BroadcastPanel panel, final ImageView dynamicImage) {
        try {
            final View menu = panel.activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_bottommenu_broadcaster), null);
            final View chatup = menu.findViewById(R.id.broadcast_bottom_menu_facefilters);
            final View beauty = menu.findViewById(R.id.broadcast_bottom_menu_beauty_setting);
            final View facemasks = menu.findViewById(R.id.broadcast_bottom_menu_facemasks);
            final View transcribeButton = menu.findViewById(R.id.broadcast_bottom_menu_transcribe);
            final View drawingView = menu.findViewById(R.id.broadcast_bottom_menu_drawing);
            drawingView.setOnClickListener(new DialogClickListener(panel, menu, 16));
            beauty.setOnClickListener(new DialogClickListener(panel, menu, 17));
            final View clearChatView = menu.findViewById(R.id.broadcast_bottom_menu_clearchat);
            clearChatView.setOnClickListener(new ClearHistoryClickListener(panel, menu));
            final View broadcasterView = menu.findViewById(R.id.broadcast_bottom_menu_broadcaster_invite);
            broadcasterView.setOnClickListener(new DialogClickListener(panel, menu, 18));
            // The announcement entry and its divider are shown only when the current settings hold
            // a non-empty announcement.
            if (!UiUtils.isEmpty(SessionState.DEFAULT.settings.current().getAnnouncement())) {
                final View announcementView = menu.findViewById(R.id.broadcast_bottom_menu_announcement);
                announcementView.setOnClickListener(new DialogClickListener(panel, menu, 19));
            } else {
                menu.findViewById(R.id.broadcast_bottom_menu_announcement).setVisibility(View.GONE);
                menu.findViewById(R.id.broadcast_bottom_menu_announcement_divider).setVisibility(View.GONE);
            }
            // Face filters are hidden only when both the package matches and the activity has face
            // filters disabled; in every other case they stay clickable.
            if ("com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().payload).getPackageName()) && panel.activity.faceFiltersDisabled) {
                chatup.setVisibility(View.GONE);
                menu.findViewById(R.id.broadcast_bottom_menu_facefilter_divider).setVisibility(View.GONE);
            } else {
                chatup.setOnClickListener(new DialogClickListener(panel, menu, 20));
            }
            facemasks.setOnClickListener(new DialogClickListener(panel, menu, 21));
            // Transcription is offered only when Google Play is available and the package differs;
            // otherwise the button and its divider are hidden.
            if (DeviceInfo2.INSTANCE.isGooglePlayAvailable()) {
                if (!"com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().payload).getPackageName())) {
                    transcribeButton.setOnClickListener(new DialogClickListener(panel, menu, 22));
                } else {
                    menu.findViewById(R.id.broadcast_bottom_menu_transcribe_divider).setVisibility(View.GONE);
                    transcribeButton.setVisibility(View.GONE);
                }
            } else {
                menu.findViewById(R.id.broadcast_bottom_menu_transcribe_divider).setVisibility(View.GONE);
                transcribeButton.setVisibility(View.GONE);
            }
            panel.showPopup(menu, dynamicImage);
        } catch (Throwable e) {
            ErrorReporter.instance.reportSafely(e, true);
        }
    }

    public static String buildAudioOnlyPayload(final boolean enabled) {
        // The tag carries the inverse of the flag: buildAudioOnlyPayload(true) gives
        // "<audioOnly>false</audioOnly><displayMsg>false</displayMsg>", and false gives
        // "<audioOnly>true</audioOnly>...".
        return "<audioOnly>" + !enabled + "</audioOnly><displayMsg>false</displayMsg>";
    }

    public static void showToolsMenu(BroadcastPanel panel) {
        final View toolsmenu = panel.activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_tools_broadcasterview), null);
        View videophoto = toolsmenu.findViewById(R.id.tools_share_video_photo_wrapper);
        videophoto.setOnClickListener(new DialogClickListener(panel, toolsmenu, 0));
        View switchAudio = toolsmenu.findViewById(R.id.broadcast_tools_audio_switch_wrapper);
        switchAudio.setOnClickListener(new DialogClickListener(panel, toolsmenu, 1));
        final ImageView audioSwitchIcon = toolsmenu.findViewById(R.id.broadcast_tools_audio_switch_icon);
        final TextView audioSwitchText = toolsmenu.findViewById(R.id.broadcast_tools_audio_switch_text);
        // The label offers the opposite of the current mode: a video broadcast shows "audio only",
        // an audio-only one shows "audio and video".
        if (!panel.broadcast.isAudioOnly()) {
            audioSwitchIcon.setImageDrawable(panel.activity.getDrawable(R.drawable.icon_audio_only));
            audioSwitchText.setText(UiUtils.getString(R.string.broadcast_audio_only));
        } else {
            audioSwitchIcon.setImageDrawable(panel.activity.getDrawable(R.drawable.icon_video_only));
            audioSwitchText.setText(UiUtils.getString(R.string.broadcast_audio_and_video));
        }
        View switchStream = toolsmenu.findViewById(R.id.broadcast_tools_streamtype_switch_wrapper);
        switchStream.setOnClickListener(new DialogClickListener(panel, toolsmenu, 2));
        final ImageView streamSwitchIcon = toolsmenu.findViewById(R.id.broadcast_tools_streamtype_switch_icon);
        final TextView streamSwitchText = toolsmenu.findViewById(R.id.broadcast_tools_streamtype_switch_text);
        // Same inversion: a private broadcast offers conversion to public, and a public one offers
        // conversion to private.
        if (panel.broadcast.isPrivate()) {
            streamSwitchIcon.setImageDrawable(panel.activity.getDrawable(R.drawable.icon_broadcasting_public));
            streamSwitchText.setText(UiUtils.getString(R.string.broadcast_convert_public));
        } else {
            streamSwitchIcon.setImageDrawable(panel.activity.getDrawable(R.drawable.icon_broadcast_private));
            streamSwitchText.setText(UiUtils.getString(R.string.broadcast_convert_private));
        }
        View conference = toolsmenu.findViewById(R.id.broadcast_tools_conference_wrapper);
        conference.setOnClickListener(new DialogClickListener(panel, toolsmenu, 3));
        View nextMatch = toolsmenu.findViewById(R.id.broadcast_tools_nextmatch_wrapper);
        nextMatch.setOnClickListener(new DialogClickListener(panel, toolsmenu, 4));
        final TextView nextMatchText = toolsmenu.findViewById(R.id.broadcast_tools_nextmatch_text);
        StringBuilder titleBuilder = new StringBuilder();
        androidx.datastore.preferences.protobuf.a_2.x(R.string.nextmatch_part1_title, new Object[0], titleBuilder, "-");
        nextMatchText.setText(titleBuilder.append(UiUtils.getString(R.string.nextmatch_part2_title)).toString());
        View wordGame = toolsmenu.findViewById(R.id.broadcast_tools_wordgame_wrapper);
        wordGame.setOnClickListener(new DialogClickListener(panel, toolsmenu, 5));
        // The battle entry is hidden for this package; its title is updated only when the entry
        // stays.
        if ("com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().payload).getPackageName())) {
            toolsmenu.findViewById(R.id.broadcast_tools_battle_wrapper).setVisibility(View.GONE);
        } else {
            panel.updateBattleMenuTitle(toolsmenu);
            View battle = toolsmenu.findViewById(R.id.broadcast_tools_battle_wrapper);
            battle.setOnClickListener(new DialogClickListener(panel, toolsmenu, 6));
        }
        View drawing = toolsmenu.findViewById(R.id.broadcast_tools_drawing_wrapper);
        drawing.setOnClickListener(new DialogClickListener(panel, toolsmenu, 7));
        View masks = toolsmenu.findViewById(R.id.broadcast_tools_facemasks_wrapper);
        masks.setOnClickListener(new DialogClickListener(panel, toolsmenu, 8));
        // Face filters in the tools menu are hidden for this package regardless of the activity
        // flag used by the bottom menu.
        if (!"com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().payload).getPackageName())) {
            View filters = toolsmenu.findViewById(R.id.broadcast_tools_facefilters_wrapper);
            filters.setOnClickListener(new DialogClickListener(panel, toolsmenu, 9));
        } else {
            toolsmenu.findViewById(R.id.broadcast_tools_facefilters_wrapper).setVisibility(View.GONE);
        }
        View screenshare = toolsmenu.findViewById(R.id.broadcast_tools_screenshare_wrapper);
        screenshare.setOnClickListener(new DialogClickListener(panel, toolsmenu, 10));
        View settings = toolsmenu.findViewById(R.id.broadcast_tools_settings_wrapper);
        settings.setOnClickListener(new DialogClickListener(panel, toolsmenu, 11));
        if ("com.mobile.android.eris".equals(((MainActivity) AppContainer.getInstance().payload).getPackageName())) {
            // Moves screen sharing to the front of the third row
            LinearLayout thirdRow = toolsmenu.findViewById(R.id.broadcast_tools_third_rows);
            // The first child of the third row is dropped and screen sharing is inserted at index
            // 0 in its place, so the row keeps the same number of items.
            thirdRow.removeViewAt(0);
            LinearLayout screenShareView = toolsmenu.findViewById(R.id.broadcast_tools_screenshare_wrapper);
            ((ViewGroup) screenShareView.getParent()).removeView(screenShareView);
            thirdRow.addView(screenShareView, 0);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(panel.activity, R.style.RoundedDialogNoTitle);
        builder.setView(toolsmenu);
        if (!panel.activity.isFinishing()) {
            Dialog dialog = builder.create();
            // The dialog is kept as the menu view's tag so code that only holds the view can reach
            // its dialog.
            toolsmenu.setTag(dialog);
            // Passing 0 for both specs measures with MeasureSpec.UNSPECIFIED, so the menu reports
            // its natural size before the window is shown.
            toolsmenu.measure(0, 0);
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the tools menu undimmed.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            final Window dialogWindow = dialog.getWindow();
            final WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
            wlp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(wlp);
            dialog.show();
        }
    }
}
