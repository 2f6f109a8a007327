/*
 * Handles clicks for many screens through one listener: the integer actionId, fixed at
 * construction, picks a case in onClick, and that case casts primary, secondary and owner to the
 * types it expects. Four constructors set the four fields once. Two of them fix actionId
 * themselves (14 for face filters, 3 for the translator panel) and map their typed arguments onto
 * the generic slots. Most cases wrap their work in a try that passes exceptions to
 * CrashReporter.instance.reportSafely, so failures inside those blocks are reported instead of
 * leaving onClick. Some cases rely on state held elsewhere: the searchIcon and dialog-root view
 * tags, the HashMap behind CallbackTask.getInstance().owner, and SessionState.DEFAULT.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.PopupMenu;

import com.airbnb.lottie.LottieAnimationView;
import com.common.nativecall.YuvNative;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ContactListActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaCallActivity;
import com.mobile.eris.activity.PhoneValidatorActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.Album;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.CommentItem;
import com.mobile.eris.model.GroupMember;
import com.mobile.eris.model.OrderItem2;
import com.mobile.eris.model.Profile;
import com.mobile.eris.model.Record;
import com.mobile.eris.model.UserInfo;
import com.mobile.eris.profile.RelationGridAdapter;
import com.mobile.eris.profile.RelationViewHolder;
import com.mobile.eris.profile.UpdateUserFragment;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.RegexPatterns;
import app.util.ViewHelper;
import app.call.CacheFileManager;
import app.facefilter.FaceFilterManager;
import app.facefilter.FilterType;
import app.facefilter.LevelManager;
import app.candy2.BroadcastCandyDialog;
import app.candy2.EventRelay;
import app.base2.CoinDialogs;
import app.base2.SelectionManager;
import app.base2.SessionState;
import app.base2.ToolbarMenuListener;
import app.broadcast.BroadcastMessageHandler;
import app.broadcast.BroadcastPanel;
import app.broadcast.DismissListener;
import app.broadcast.GroupListAdapter;
import app.broadcast.GroupReportMenuListener;
import app.broadcast.GroupRowViewHolder;
import app.broadcast.TopListAdapter;
import app.broadcast.WinnerViewHolder;
import app.broadcast.game.BroadcastWordGame;
import app.broadcast.game.EmojiPuzzle;
import app.broadcast.game.MultiCallbackListener;
import app.broadcast.game.MultiPurposeHandler;
import app.broadcast.game.QuestionEntry;
import app.broadcast.game.WordGameController;
import app.dialogs.DialogManager;
import app.ui.StickerManager;
import app.storage.ImageLoader;
import app.story.AnimatedViewHolder;
import app.story.StoryGridAdapter;
import app.telbelor.edit.DialogActionListener;
import tooltip.BannerPlacement;
import app.recorder.CallRecorder;
import app.recorder.DialogHolder;
import animation.reaction.BroadcastEffects;
import color.picker.ColorPickerDialog;
import drawing.DrawingController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

// Shared click listener: actionId selects what a click does and how primary, secondary and owner are read.
public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * The type and meaning of each slot depend on actionId. For example, in case 14 primary is the
     * BaseActivity, in case 7 it is the activity that starts the chat, and in case 21 it is the
     * result TextView.
     */
    public final int actionId;
    public final Object primary;
    public final Object secondary;
    /**
     * owner is usually the object that made the listener (a dialog, adapter or panel), but in case
     * 4 it is a third TextView and in case 7 a Long profile id.
     */
    public final Object owner;

    /**
     * Stores the arguments as given; callers must pass the types the chosen case casts to, or
     * onClick throws ClassCastException.
     */
    public ActionClickListener2(int actionId, Object primary, Object secondary, Object owner, boolean flag) {
        this.actionId = actionId; this.primary = primary; this.secondary = secondary; this.owner = owner;
    }

    /**
     * Same slots as the other generic constructor, with owner taken first; only the parameter
     * order differs.
     */
    public ActionClickListener2(Object owner, int actionId, Object primary, Object secondary) {
        this.actionId = actionId; this.owner = owner; this.primary = primary; this.secondary = secondary;
    }

    /**
     * Fixes actionId to 14 and puts filterType in owner, activity in primary and segment in
     * secondary, matching the casts in case 14.
     */
    public ActionClickListener2(FaceFilterManager manager, BaseActivity activity, View segment, FilterType filterType) {
        this.actionId = 14; this.owner = filterType; this.primary = activity; this.secondary = segment;
    }

    /**
     * Fixes actionId to 3; label goes to primary and text to secondary, so case 3 shows text while
     * the details are open and label once they close.
     */
    public ActionClickListener2(ChatTranslatorPanel owner, String text, String label) {
        this.actionId = 3; this.owner = owner; this.primary = label; this.secondary = text;
    }

    @Override
    public final void onClick(View v) {
        // Each case returns right after its work, so none falls through to the next; an actionId
        // outside 0 to 26, negative ones included, reaches default.
        switch (actionId) {
            case 0:
                // Hands off straight to the dialog's static helper; unlike most cases, this call
                // has no surrounding try.
                ReactionEmojiDialog.selectEmoji((ReactionEmojiDialog)owner, (LottieAnimationView)primary, (String)secondary);
                return;
            case 1:
                ReactionEmojiDialog r = (ReactionEmojiDialog)owner;
                try {
                    ((LinearLayout)primary).setVisibility(View.GONE);
                    ((GridView)secondary).setVisibility(View.VISIBLE);
                    // Swaps the inline row for the full emoji grid and resizes the dialog window
                    // to dialogWidth by gridHeight so the grid fits.
                    r.reactionDialog.getWindow().setLayout(r.dialogWidth, r.gridHeight);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 2:
                ReactionEmojiDialog emojiDialog = (ReactionEmojiDialog)this.owner;
                final LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity)secondary;
                final AppCompatEditText input = (AppCompatEditText)primary;
                try {
                    // Whitespace-only input trims to empty and leaves everything unchanged, the
                    // dialog included.
                    String msg = input.getText().toString().trim();
                    if (!AppUtils.isEmpty(msg)) {
                        input.setText(null);
                        activity.removeKeyboardListeners(R.id.live_video_view);
                        // Hiding the keyboard has its own try, so a failure there still lets the
                        // dialog close and the message go out.
                        try {
                            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        } catch (Exception e) {
                            CrashReporter.instance.reportSafely(e, true);
                        }
                        emojiDialog.alertDialog.dismiss();
                        // The listener gets the trimmed text and the value 1, after the dialog is
                        // dismissed.
                        emojiDialog.selectionListener.onSuccesfull(msg.trim(), 1);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 3:
                ChatTranslatorPanel panel = (ChatTranslatorPanel)owner;
                try {
                    // The frame's visibility is the toggle state: opening shows the text argument,
                    // and closing puts back the label argument.
                    if (panel.detailsFrame.getVisibility() == View.GONE) {
                        panel.detailsFrame.setVisibility(View.VISIBLE);
                        panel.showDetailsText.setText((String)secondary);
                    } else {
                        panel.detailsFrame.setVisibility(View.GONE);
                        panel.showDetailsText.setText((String)primary);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            // Shows the view in primary and hides the views in secondary and owner; here all three
            // slots hold TextViews and there is no try.
            case 4:
                ((android.widget.TextView)primary).setVisibility(View.VISIBLE);
                ((android.widget.TextView)secondary).setVisibility(View.GONE);
                ((android.widget.TextView)owner).setVisibility(View.GONE);
                return;
            case 5:
                CallRecorder recorder = (CallRecorder)owner;
                // getClass() runs before the try, so a null owner throws here instead of being
                // reported.
                recorder.getClass();
                try {
                    // running is the toggle: when it is false, recording starts, the icon turns to
                    // pause and the language tools are hidden.
                    if (!recorder.running) {
                        View root = (View)primary;
                        Context ctx = recorder.context;
                        recorder.start();
                        ((ImageView)secondary).setImageDrawable(ctx.getDrawable(R.drawable.icon_pause));
                        root.findViewById(R.id.st_tool_languages).setVisibility(View.GONE);
                        // running is set only after start() returns, so a start that throws leaves
                        // the recorder marked as stopped.
                        recorder.running = true;
                    } else {
                        View root = (View)primary;
                        Context ctx = recorder.context;
                        DialogHolder holder = recorder.speechHelper;
                        // The stop path only acts when speechHelper exists; with no helper nothing
                        // is reset and running stays true.
                        if (holder != null) {
                            holder.setCancelled(true);
                            // The recognizer is cancelled, stopped and destroyed in that order,
                            // then set to null so this null check skips it on a later stop.
                            if ((SpeechRecognizer)holder.recognizer != null) {
                                ((SpeechRecognizer)holder.recognizer).cancel();
                                ((SpeechRecognizer)holder.recognizer).stopListening();
                                ((SpeechRecognizer)holder.recognizer).destroy();
                                holder.recognizer = null; holder.active = false;
                            }
                            recorder.running = false;
                            // Both flags are cleared, and the play icon and language tools come
                            // back for the next start.
                            recorder.listening = false;
                            ((ImageView)secondary).setImageDrawable(ctx.getDrawable(R.drawable.icon_media_play_white));
                            root.findViewById(R.id.st_tool_languages).setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 6:
                StoryGridAdapter adapter = (StoryGridAdapter)owner;
                OrderItem2 order = (OrderItem2)primary;
                try {
                    // Builds a comment of type "SP" for the order: itemId and referenceId both
                    // take the order id, detailId comes from the order's detail, and the recipient
                    // is the adapter owner's profile.
                    CommentItem comment = new CommentItem(0);
                    comment.setItemId(order.getOrderId());
                    comment.setDetailId(order.getDetail().getId());
                    comment.setToProfileId(adapter.owner.profileId);
                    comment.setType("SP");
                    comment.setReferenceId(order.getOrderId());
                    comment.setSpecification(order.getSpecification());
                    // The comment menu is anchored to the row's badge view.
                    StoryGridAdapter.showCommentMenu(adapter, ((AnimatedViewHolder)secondary).badgeView, comment, order);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 7:
                BaseActivity ctx = (BaseActivity)primary;
                try {
                    android.content.Intent chat = new android.content.Intent(ctx, com.mobile.eris.activity.ChatActivity.class);
                    Long groupId = (Long)secondary;
                    // A non-null group id opens a group chat; otherwise owner must hold the Long
                    // profile id, and the chat is tagged as coming from the notifier.
                    if (groupId != null) {
                        chat.putExtra("GROUP_ID", groupId);
                        chat.putExtra("SOURCE", "GROUP");
                    } else {
                        chat.putExtra("PROFILE_ID", (Long)owner);
                        chat.putExtra("SOURCE", "NOTIFIER");
                    }
                    ctx.startActivity(chat);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 8:
                UserInfo person = (UserInfo)secondary;
                try {
                    // The intent is built from primary but started from the message handler's
                    // activity; the profile id is the person's booking id.
                    android.content.Intent chat2 = new android.content.Intent((BaseActivity)primary, ProfileActivity.class);
                    // The person is stored in the shared HashMap under "PERSON" before the profile
                    // screen is started.
                    chat2.putExtra("PROFILE_ID", person.getPerson().getBookingId());
                    ((HashMap)CallbackTask.getInstance().owner).put("PERSON", person.getPerson());
                    ((BroadcastMessageHandler)owner).activity.startActivity(chat2);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 9:
                BroadcastPanel panel2 = (BroadcastPanel)owner;
                try {
                    // The viewer card's report: the abuse picker for the user (BroadcastPanel.openChatWithUser).
                    if (panel2.requestManager != null) {
                        // Skipped when requestManager is null; the booking id comes from the
                        // Booking in secondary.
                        panel2.openChatWithUser((ChatMessage2)primary, ((Booking)secondary).getBookingId());
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 10:
                try {
                    // Hands the TextView and string stored in the listener to the panel's static
                    // password dialog.
                    BroadcastPanel.showPasswordDialog((BroadcastPanel)owner, (android.widget.TextView)primary, (String)secondary);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 11:
                com.mobile.eris.model.UserInfo person2 = (com.mobile.eris.model.UserInfo)secondary;
                try {
                    GroupListAdapter adapter2 = (GroupListAdapter)owner;
                    // The popup is anchored to the row's menu button and gets the person's booking
                    // id and the info's own id for the report listener.
                    ImageView attachedImg = ((GroupRowViewHolder)primary).menuButton;
                    Long personId = person2.getPerson().getBookingId();
                    Long loggedPerson = person2.getId();
                    // The inner try reports menu failures; the outer one covers the casts and id
                    // lookups above it.
                    try {
                        PopupMenu menu = ViewHelper.createPopupMenu(adapter2.activity, attachedImg);
                        menu.inflate(R.menu.group_list_item_menu);
                        // Puts the warning icon on the report-abuse item only.
                        ViewHelper.setMenuItemIcon(menu.getMenu(), R.id.group_menu_report_abuse, R.drawable.icon_warning, 8, -1);
                        menu.setOnMenuItemClickListener(new GroupReportMenuListener(adapter2, personId, loggedPerson));
                        menu.show();
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 12:
                // These casts run before the try, so wrong slot types throw instead of being
                // reported.
                Booking winner = ((Record)primary).getOwner();
                ImageView img = ((WinnerViewHolder)secondary).actionIcon;
                TopListAdapter adapter3 = (TopListAdapter)owner;
                Activity baseActivity = adapter3.activity;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity, R.style.RoundedDialog);
                    // Yes hands the winner and the row's icon to DialogActionListener with action
                    // 5; No uses DismissListener 12.
                    android.content.DialogInterface.OnClickListener yes = new DialogActionListener(adapter3, 5, winner, img);
                    DismissListener no = new DismissListener(12);
                    Dialog dialog = builder.setPositiveButton(AppUtils.getString(R.string.general_yes), yes)
                            .setNegativeButton(AppUtils.getString(R.string.general_no), no)
                            .setTitle(AppUtils.getString(R.string.general_confirmation))
                            .setMessage(AppUtils.getString(R.string.relation_confirm_follow))
                            .create();
                    // The dialog is not shown on a finishing activity, where Android would fail to
                    // add the window; this case also catches Throwable, not just Exception.
                    if (!baseActivity.isFinishing()) {
                        dialog.show();
                    }
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 13:
                View popup = (View)primary;
                BroadcastEffects effects = (BroadcastEffects)owner;
                try {
                    // Removes the popup from its own parent first, then cancels pending animations
                    // on the layout held in secondary.
                    ViewGroup parent = (ViewGroup)popup.getParent();
                    effects.getClass();
                    BroadcastEffects.removeViewAndNotify(parent, popup, null);
                    BroadcastEffects.cancelPendingAnimations((android.widget.RelativeLayout)secondary);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 14:
                boolean x86 = false;
                // If the check throws, the click is reported and nothing else happens; a true
                // result only shows the x86 message.
                try { x86 = YuvNative.b(); } catch (Exception e) { CrashReporter.instance.reportSafely(e, true); return; }
                BaseActivity ctx2 = (BaseActivity)primary;
                try {
                    if (!x86) {
                        View segment = (View)secondary;
                        FilterType type = (FilterType)owner;
                        // applyFilter runs first, and its result is passed along with the segment
                        // and type to setSegmentSelected.
                        FaceFilterManager.setSegmentSelected(ctx2, segment, type, FaceFilterManager.applyFilter(ctx2, type));
                    } else {
                        ctx2.showMsg("Effects are not available for x86 devices");
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 15:
                ContactListActivity contactListActivity = (ContactListActivity)owner;
                InputMethodManager imm2 = null;
                boolean isSearch = false;
                try {
                    imm2 = (InputMethodManager)contactListActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The search icon's tag holds the mode: "search" opens the box, and any other
                    // tag, normally "close", closes it.
                    isSearch = "search".equals(contactListActivity.searchIcon.getTag());
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    // Stops here when the input manager or tag could not be read, since both
                    // branches need them.
                    return;
                }
                android.widget.TextView title = (android.widget.TextView)secondary;
                android.widget.EditText searchBox = (android.widget.EditText)primary;
                try {
                    // Example: with the tag "search", the icon hides, the box shows and takes
                    // focus, the title hides, the keyboard opens and the tag becomes "close"; the
                    // next click clears the box, restores the icon and title, hides the keyboard
                    // and sets "search" again.
                    if (isSearch) {
                        contactListActivity.searchIcon.setVisibility(View.GONE);
                        searchBox.setVisibility(View.VISIBLE);
                        title.setVisibility(View.GONE);
                        contactListActivity.searchIcon.setImageDrawable(contactListActivity.getDrawable(R.drawable.icon_close));
                        searchBox.requestFocus();
                        contactListActivity.searchIcon.setTag("close");
                        imm2.showSoftInput(searchBox, 0);
                    } else {
                        searchBox.clearFocus();
                        searchBox.setText(null);
                        contactListActivity.searchIcon.setImageDrawable(contactListActivity.getDrawable(R.drawable.icon_search));
                        contactListActivity.searchIcon.setVisibility(View.VISIBLE);
                        searchBox.setVisibility(View.GONE);
                        title.setVisibility(View.VISIBLE);
                        contactListActivity.searchIcon.setTag("search");
                        imm2.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 16:
                MediaCallActivity call = (MediaCallActivity)owner;
                try {
                    // Stops the vibration, hides the button in primary and shows the wait text,
                    // then sends the call status for this call type and contact.
                    call.stopVibration();
                    ((ImageView)primary).setVisibility(View.GONE);
                    ((android.widget.TextView)secondary).setText(AppUtils.getString(R.string.general_wait));
                    call.callSession.callInfo.sendCallStatus(call.callType, call.contact.getId());
                    // The notification is refreshed with true only after the status is sent; this
                    // case catches Throwable.
                    MediaCallActivity.updateNotification(call, true);
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 17:
                final android.widget.EditText codeField = (android.widget.EditText)primary;
                Editable text = null;
                // If reading the field fails, the click stops after reporting.
                try { text = codeField.getText(); } catch (Exception e) { CrashReporter.instance.reportSafely(e, true); return; }
                final MainActivity mainActivity = (MainActivity)secondary;
                try {
                    // An empty code shows a toast and sends nothing.
                    if (text == null || AppUtils.isEmpty(codeField.getText().toString())) {
                        mainActivity.showToast(AppUtils.getString(R.string.phone_validator_code_empty));
                        return;
                    }
                    try {
                        mainActivity.getClass();
                        ImageLoader loader = (ImageLoader)MainActivity.controller.imageLoader;
                        // Request 26 gets three params in this order: the validator's selected
                        // country, its verification data and the trimmed code.
                        Object[] params = new Object[3];
                        PhoneValidatorActivity validator = (PhoneValidatorActivity)owner;
                        params[0] = validator.selectedCountry;
                        params[1] = validator.verificationData;
                        params[2] = codeField.getText().toString().trim();
                        loader.sendRequest(validator, 26, true, params);
                    } catch (Throwable e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 18:
                ViewGroup holder = (RelativeLayout)secondary;
                try {
                    // Loads the group items for the profile, then replaces what the holder showed
                    // with the image in owner; if loading throws, the holder is left as it was.
                    StickerManager.instance.loadGroupItems(null, (Profile)primary);
                    holder.removeAllViews();
                    holder.addView((ImageView)owner);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 19:
                // Passes the album and the row's action text to the adapter's presenter.
                try {
                    ((RelationGridAdapter)owner).presenter.resolveFollowState((Album)primary, ((RelationViewHolder)secondary).actionText);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 20:
                try {
                    // The avatar id is the image's tag as a string; a tag that is not a number
                    // makes parseLong throw, and then none of the steps below run.
                    String imageId = String.valueOf(((ImageView)primary).getTag());
                    SessionState session = SessionState.DEFAULT;
                    // Order: session account, then the user fragment, then the picker dialog
                    // closes, the avatar reloads into owner, and the profile refreshes.
                    session.account.setAvatarId(Long.parseLong(imageId));
                    UpdateUserFragment.getInstance().updateUserDataExternally("person", "avatarId", imageId);
                    ((AlertDialog)secondary).dismiss();
                    ((MainActivity)CallbackTask.getInstance().payload).getClass();
                    ((ImageLoader)MainActivity.controller.imageLoader).loadImage(session.account, "mobileApp=true", (ImageView)owner, "loadAsBitmap");
                    ((MainActivity)CallbackTask.getInstance().payload).refreshProfile(true);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 21:
                TextView resultView = (TextView)primary;
                WordGameController game = (WordGameController)owner;
                try {
                    // Resets the result text to the normal style before every check.
                    resultView.setTypeface(null, Typeface.NORMAL);
                    final String error;
                    final AppCompatEditText answerField = (AppCompatEditText)secondary;
                    // Checks run in order and the first failure wins: game over, empty answer,
                    // wrong letter count, then mismatched revealed letters.
                    if (game.isGameOver()) {
                        error = AppUtils.getString(R.string.broadcast_wordgame_over);
                    } else {
                        if (answerField.getText() == null || answerField.getText().length() == 0) {
                            error = AppUtils.getString(R.string.general_error_empty_value);
                        } else {
                            ArrayList<String> chars = RegexPatterns.splitLetters(answerField.getText().toString().trim());
                            // The answer must split into exactly as many letters as the game's
                            // letters list holds.
                            if (chars.size() != game.gameState.letters.size()) {
                                error = AppUtils.getString(R.string.broadcast_wordgame_error_wronginputanswer);
                            } else {
                                String problem = null;
                                // Each position whose mask is not '*' must match the answer
                                // letter, ignoring case. Example: maskedLetters [*, A, *] and
                                // answer "cat" give chars [c, a, t]; index 1 compares "A" with "a"
                                // and passes, so error stays null.
                                for (int i = 0; i < game.gameState.maskedLetters.size(); i++) {
                                    String required = (String)game.gameState.maskedLetters.get(i);
                                    if (!required.equals(String.valueOf('*'))) {
                                        // The i >= chars.size() test covers a mask longer than the
                                        // answer.
                                        if (i >= chars.size() || !required.equalsIgnoreCase(chars.get(i))) {
                                            problem = AppUtils.getString(R.string.broadcast_wordgame_error_wronginputanswer);
                                            break;
                                        }
                                    }
                                }
                                error = problem;
                            }
                        }
                    }
                    // An error shows in resultView, and nothing is submitted.
                    if (error != null) {
                        resultView.setText(error);
                        resultView.setVisibility(View.VISIBLE);
                    } else if (game.gameState.attempts >= 5) {
                        Object[] params = new Object[1];
                        // A null message price counts as 0 coins. Once attempts reaches 5, the
                        // answer goes through the coin dialog and MultiPurposeHandler instead of
                        // being submitted directly.
                        int cost = SessionState.DEFAULT.settings.getMessagePrice() == null ? 0 : SessionState.DEFAULT.settings.getMessagePrice();
                        CoinDialogs dlg = CoinDialogs.INSTANCE;
                        String confirmTitle = AppUtils.getString(R.string.general_confirmation);
                        params[0] = String.valueOf(cost);
                        dlg.showCoinRequired(cost, confirmTitle, AppUtils.getString(R.string.broadcast_wordgame_looser_sendreply, params),
                                AppUtils.getString(R.string.general_okay), "wordgame", new MultiPurposeHandler(game, 1, answerField, false));
                    } else {
                        // With fewer than five attempts, the answer is submitted directly.
                        WordGameController.submitAnswer(game, answerField);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 22:
                View row = (View)secondary;
                try {
                    BroadcastWordGame wordGame = (BroadcastWordGame)owner;
                    QuestionEntry entry = (QuestionEntry)primary;
                    String message;
                    // When gameMode is loaded, the percent comes from the entry name alone;
                    // otherwise the name is shown beside the game's similarity for that entry. The
                    // percent sign goes before the number, as in "%80".
                    if (wordGame.gameMode.loaded) {
                        message = AppUtils.getString(R.string.broadcast_wordgame_similarity, "%" + EmojiPuzzle.calcSolvedPercent(entry.name));
                    } else {
                        message = entry.name + " / " + AppUtils.getString(R.string.broadcast_wordgame_similarity, "%" + wordGame.similarityPercent(entry));
                    }
                    // The tooltip is placed above the row, which must be a TextView.
                    AppHelper.showTooltip((android.widget.TextView)row, message, BannerPlacement.TOP);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 23:
                View root = (View)secondary;
                BroadcastCandyDialog c = (BroadcastCandyDialog)owner;
                try {
                    String json = ((AppCompatEditText)primary).getText().toString().trim();
                    // Only non-empty text is written; empty input just closes the dialog.
                    if (!AppUtils.isEmpty(json)) {
                        c.levelStore.getClass();
                        File dir = CacheFileManager.getLevelsDir();
                        // The file name is "level_" plus the value from
                        // LevelManager.renameLevelFiles() plus ".json", and the levels are
                        // reloaded after the write.
                        AppUtils.writeFile(new File(dir, "level_" + LevelManager.renameLevelFiles() + ".json"), json);
                        BroadcastCandyDialog.reloadLevels(c, true);
                    }
                    // The dialog is found through root's tag; if the write or reload throws, this
                    // step is skipped.
                    if (root.getTag() != null) {
                        ((AlertDialog)root.getTag()).dismiss();
                    }
                } catch (Exception e) {
                    // Any exception in this case, not only a bad format, shows this toast.
                    c.controller.activity.showToast("Incorrect format");
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 24:
                try {
                    // This listener is passed to MultiCallbackListener with 12 as the confirm
                    // callback.
                    DialogManager.showConfirmDialog(null, null, new MultiCallbackListener(this, 12));
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 25:
                AppCompatEditText field = (AppCompatEditText)primary;
                try {
                    // Empty text does nothing and leaves the dialog open; otherwise the callback
                    // gets the text before the dialog kept in owner's tag is dismissed.
                    if (!AppUtils.isEmpty(field.getText().toString())) {
                        ((MultiCallbackListener)secondary).onSuccesfull(field.getText().toString());
                        ((AlertDialog)((View)owner).getTag()).dismiss();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 26:
                try {
                    SelectionManager sm = (SelectionManager)owner;
                    // The toolbar popup is anchored to the selection manager's menu icon, and its
                    // listener gets the selected items.
                    ImageView attachTo = sm.menuIcon;
                    ChatActivity ca = (ChatActivity)primary;
                    ArrayList selected = (ArrayList)secondary;
                    try {
                        PopupMenu menu = ViewHelper.createPopupMenu(ca, attachTo);
                        menu.inflate(R.menu.toolbar_menu);
                        ViewHelper.setMenuItemIcon(menu.getMenu(), R.id.toolbar_menu_report_abuse, R.drawable.icon_warning, 8, -1);
                        menu.setOnMenuItemClickListener(new ToolbarMenuListener(sm, ca, selected));
                        menu.show();
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            // Opens a colour picker that starts from the current brush colour and sends the choice
            // back through EventRelay 18.
            default:
                try {
                    DrawingController drawing = (DrawingController)owner;
                    new ColorPickerDialog(drawing.activity, drawing.canvas.getBrushColorInt(), new EventRelay(this, 18)).show();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
        }
    }
}
