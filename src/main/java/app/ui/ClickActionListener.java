/*
 * Handles clicks for many unrelated screens in one listener. The int kind picks a switch branch,
 * and the four Object fields carry that branch's panel, activity, view and payload, which the
 * branch casts to the types it needs. Branches cover sending chat text or images, checking an
 * emailed code, joining a broadcast, broadcast chat input, face filters, contact invitations,
 * photo and relation selection, word-game archives, level renaming, message editing, gifts and
 * image-filter results. Most branches catch any exception and report it through CrashReporter
 * instead of throwing, and several read or write view tags to pass state such as an open dialog or
 * a chosen result.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import app.base2.ActivityStack;
import app.base2.AsyncCallback;
import app.base2.SelectionManager;
import app.broadcast.BroadcastChatController;
import app.broadcast.BroadcastListController;
import app.broadcast.BroadcastMessageHandler;
import app.broadcast.BroadcastPanel;
import app.broadcast.game.ArchiveAdapter;
import app.broadcast.game.ArchiveViewHolder;
import app.broadcast.game.WordGameController;
import app.broadcast.invite.ContactListController;
import app.galrovex.GalroVexController;
import app.call.ResultCallback;
import app.candy2.BroadcastCandyDialog;
import app.chat.image.FileUploader;
import app.chat.image.FilterDialog;
import app.facefilter.FaceFilterManager;
import app.facefilter.FaceFilterPanel;
import app.facefilter.FilterType;
import app.game.LevelLabel;
import app.payout.EmailVerificationController;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.common.nativecall.YuvNative;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.BaseMainActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PhotoShareActivity;
import com.mobile.eris.model.Album;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.MediaItem2;
import com.mobile.eris.model.Profile;
import com.mobile.eris.profile.RelationGridAdapter;
import com.mobile.eris.profile.RelationViewHolder;
import com.pixpark.gpupixel.GPUPixelSourceErra;

import java.io.File;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

/** Click handler shared by several screens; {@code kind} selects which action runs. */
public final class ClickActionListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; kinds 0 to 14 have their own case and any other value runs
     * the default filtered-image branch.
     */
    public final int kind;
    /**
     * The meaning of owner, host, data and target depends on kind, and each branch casts them to
     * its own types, so the objects passed must match what the chosen kind expects.
     */
    public final Object owner;
    public final Object host;
    public final Object data;
    public final Object target;

    /**
     * Argument order here is owner, host, data, target, kind, with target typed as a View.
     */
    public ClickActionListener(Object owner, Object host, Object data, View target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.host = host;
        this.data = data;
        this.target = target;
    }

    /**
     * The order differs from the other constructors: target comes second and host third, so
     * callers must pass arguments in this order.
     */
    public ClickActionListener(Object owner, Object target, Object host, Object data, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.host = host;
        this.data = data;
    }

    /**
     * Argument order is owner, host, target, data, kind.
     */
    public ClickActionListener(Object owner, Object host, Object target, Object data, int kind, boolean extra) {
        this.kind = kind;
        this.owner = owner;
        this.host = host;
        this.target = target;
        this.data = data;
    }

    /**
     * Always builds a kind 5 face-filter listener: the panel becomes owner, the activity host, the
     * filter type data and the tapped view target.
     */
    public ClickActionListener(FaceFilterManager faceFilterManager, BaseActivity baseActivity, FilterType filterType, View view, FaceFilterPanel faceFilterPanel) {
        this.kind = 5;
        this.host = baseActivity;
        this.data = filterType;
        this.target = view;
        this.owner = faceFilterPanel;
    }

    /**
     * Each branch does one action and returns; none falls through to the next case.
     */
    @Override
    public final void onClick(View v) {
        // Scratch flag, false on every click: case 3 sets it when the emoticon panel's bottom bar
        // is visible, and case 5 sets it when the filter gets enabled.
        boolean z = false;
        switch (this.kind) {
            // Sends the chat input: owner is the ChatInputPanel, host the ChatActivity, data the
            // Long handed to sendText and target the view whose visibility gates image sending.
            case 0:
                ChatInputPanel chatFragment = (ChatInputPanel) this.owner;
                try {
                    // When the VIP check fails nothing is sent and the typed text stays in the
                    // field.
                    if (!chatFragment.checkVipPermission()) {
                        return;
                    }
                    String messageString = chatFragment.messageEditText.getText().toString();
                    // A format command is refused with a toast before the field is cleared, so the
                    // user keeps the text.
                    if (AppUtils.isFormatCommand(messageString)) {
                        ActivityStack.getTopActivity().showToast("Please do not format message");
                        return;
                    }
                    // The field is cleared before either send path runs, so from here the text
                    // exists only in messageString.
                    chatFragment.messageEditText.setText("");
                    // Images are sent instead of text only when an attachment helper exists, the
                    // target is VISIBLE and at least one id is selected; if any of these fails the
                    // text path runs.
                    if (chatFragment.attachmentHelper == null || ((View) this.target).getVisibility() != View.VISIBLE || chatFragment.attachmentHelper.selectedIds.size() <= 0) {
                        // A true result from the coin filter stops the send here, after the field
                        // has already been cleared.
                        if (chatFragment.checkCoinFilter(messageString, false)) {
                            return;
                        }
                        chatFragment.sendText((ChatActivity) this.host, (Long) this.data, messageString, null);
                        return;
                    }
                    // After the selected images are sent, updateSelectionCount refreshes the
                    // helper's count with the flag true.
                    chatFragment.sendImages(null, null, false, false);
                    chatFragment.attachmentHelper.updateSelectionCount(chatFragment, true);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            // Checks the emailed verification code: owner is the controller, host the callback,
            // data the code field and target a view whose tag holds the sent email and code.
            case 1:
                EmailVerificationController verificationController = (EmailVerificationController) this.owner;
                try {
                    // emailVerifying blocks a second click while a check runs; each rejection
                    // below sets it back to false so the user can try again.
                    if (verificationController.emailVerifying) {
                        return;
                    }
                    verificationController.emailVerifying = true;
                    verificationController.showError(null);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                AsyncCallback callback = (AsyncCallback) this.host;
                try {
                    // A null tag means no code has been sent yet, and the user gets the
                    // missing-verification message.
                    String sentData = (String) ((View) this.target).getTag();
                    if (sentData == null) {
                        verificationController.showError(AppUtils.getString(R.string.mon_email_verification_missing));
                        verificationController.emailVerifying = false;
                        return;
                    }
                    // The entered code is trimmed, so " 4821 " matches a sent code of "4821".
                    String codeEnteredByUser = ((AppCompatEditText) this.data).getText().toString().trim();
                    if (AppUtils.isBlank(codeEnteredByUser)) {
                        verificationController.showError(AppUtils.getString(R.string.mon_email_code_enter));
                        verificationController.emailVerifying = false;
                        return;
                    }
                    String emailEnteredByUser = sentData.substring(0, sentData.lastIndexOf(","));
                    String codeSentToEmail = sentData.substring(sentData.lastIndexOf(",") + 1);
                    // Exact string comparison, so any difference in digits or length shows the
                    // failure message.
                    if (!codeEnteredByUser.equals(codeSentToEmail)) {
                        verificationController.showError(AppUtils.getString(R.string.mon_email_verification_failed));
                        verificationController.emailVerifying = false;
                        return;
                    }
                    // On a match the callback gets the email, the sent code and the entered code,
                    // then the dialog closes and the guard is released.
                    callback.onSuccesfull(emailEnteredByUser, codeSentToEmail, codeEnteredByUser);
                    verificationController.emailDialog.dismiss();
                    verificationController.emailVerifying = false;
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            // Joins a broadcast from a dialog whose AlertDialog is held in the target's tag; data
            // is the ChatMessage2 whose id selects and joins the broadcast.
            case 2:
                try {
                    // The tag is checked and cleared under the handler's lock, so a repeated click
                    // finds a null tag and cannot dismiss the dialog or request the join twice.
                    synchronized (((BroadcastMessageHandler) this.owner).lock) {
                        if (((View) this.target).getTag() != null) {
                            ((AlertDialog) ((View) this.target).getTag()).dismiss();
                            ((View) this.target).setTag(null);
                            ((BroadcastListController) this.host).selectBroadcastById(((ChatMessage2) this.data).getId());
                            ((BroadcastListController) this.host).requestJoin(((ChatMessage2) this.data).getId(), null, ((ChatMessage2) this.data).getId(), true);
                        }
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            // The tapped ImageView's tag chooses the action: "send" sends the typed text,
            // "emoticon" opens the emoticon panel, and any other tag does nothing.
            case 3:
                ImageView view = (ImageView) this.target;
                boolean sendingEvent;
                try {
                    sendingEvent = "send".equals(view.getTag());
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                BroadcastPanel broadcastPanel = (BroadcastPanel) this.owner;
                try {
                    if (sendingEvent) {
                        // The text comes from messageHintView, and sendMessage is called with
                        // false.
                        String msg = String.valueOf(broadcastPanel.messageHintView.getText());
                        broadcastPanel.sendMessage(msg, false);
                        // A message containing the sticker path marks stickerSent, leaves text
                        // mode and hides the soft keyboard.
                        if (msg.contains("/img/stickers/grp1/")) {
                            broadcastPanel.stickerSent = true;
                            broadcastPanel.setTextMessageMode(null, false);
                            ((InputMethodManager) broadcastPanel.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(broadcastPanel.messageHintView.getWindowToken(), 0);
                            return;
                        }
                        return;
                    } else if ("emoticon".equals(view.getTag())) {
                        // The CallbackDispatcher is created on first use and then reused by the
                        // panel.
                        if (broadcastPanel.audioRouter == null) {
                            broadcastPanel.audioRouter = new CallbackDispatcher(this, 19);
                        }
                        // host is the favorite icon ImageView, refreshed with the panel's
                        // coinSpendEnabled setting.
                        broadcastPanel.setFavoriteIcon((ImageView) this.host, true, broadcastPanel.coinSpendEnabled);
                        // While the emoticon panel is open the button shows a keyboard icon.
                        view.setImageDrawable(broadcastPanel.activity.getDrawable(R.drawable.icon_keyboard));
                        // data must be an EditText, since it is passed to init as the input the
                        // panel works with.
                        broadcastPanel.getSessionHelper().init(broadcastPanel.activity, (EditText) ((TextView) this.data), broadcastPanel.dialogYOffset, broadcastPanel.audioRouter);
                        BroadcastViewState currentState = broadcastPanel.getSessionHelper().broadcastState;
                        // isRefreshing is cleared only when a view state exists and its bottomBar
                        // is VISIBLE; otherwise it is left unchanged.
                        if (currentState != null && currentState.bottomBar.getVisibility() == View.VISIBLE) {
                            z = true;
                        }
                        if (z) {
                            broadcastPanel.isRefreshing = false;
                            return;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            // Reloads gift lists when the reload icon is showing; owner is a BroadcastPanel, host
            // an InputMethodManager and data the TextView whose window token is used.
            case 4:
                ImageView reloadIcon;
                try {
                    reloadIcon = (ImageView) this.target;
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, true);
                    return;
                }
                // The BroadcastPanel is used through its BroadcastChatController type to reach
                // activity and userStore.
                BroadcastChatController controller = (BroadcastPanel) this.owner;
                try {
                    // A missing or non-VISIBLE icon shows the loading snackbar instead of
                    // reloading; either way the soft keyboard is hidden afterwards.
                    if (reloadIcon == null || reloadIcon.getVisibility() != View.VISIBLE) {
                        controller.activity.showSnackBar(R.string.app_loading);
                    } else {
                        controller.userStore.loadGiftLists();
                    }
                    ((InputMethodManager) this.host).hideSoftInputFromWindow(((TextView) this.data).getWindowToken(), 0);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            // Toggles a face filter on a live broadcast screen, using the fields set by the kind 5
            // constructor.
            case 5:
                FilterType type = (FilterType) this.data;
                boolean x86;
                try {
                    // The flag from YuvNative.b() is held in x86; when it is true only the message
                    // below is shown and no filter changes.
                    x86 = YuvNative.b();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                BaseActivity activity = (BaseActivity) this.host;
                try {
                    if (!x86) {
                        // Filters apply only in LiveVideoBroadcastActivity; on any other activity
                        // the click does nothing.
                        if (!(activity instanceof LiveVideoBroadcastActivity)) {
                            return;
                        }
                        LiveVideoBroadcastActivity broadcastActivity = (LiveVideoBroadcastActivity) activity;
                        // The cartoon filter is reset before the new selection is worked out.
                        broadcastActivity.broadcastController.getFaceMaskPanel().resetCartoonFilter();
                        ArrayList enabledFilters = FaceFilterPanel.enabledFilters;
                        // Membership is read before refreshFilterViews so it reflects the state
                        // from before this click.
                        boolean selectedBefore = enabledFilters.contains(type);
                        FaceFilterManager.refreshFilterViews(broadcastActivity);
                        View view2 = (View) this.target;
                        // A filter that was already enabled skips this block, leaves z false and
                        // is shown as unselected; one that was not gets checked again,
                        // GPUPixelSourceErra is initialised, and the panel is enabled with z true,
                        // or disabled if the filter is now in the list.
                        if (!selectedBefore) {
                            FaceFilterPanel filterPanel = (FaceFilterPanel) this.owner;
                            if (activity != null) {
                                try {
                                    boolean selectedBefore2 = enabledFilters.contains(type);
                                    GPUPixelSourceErra.get().init(activity, null);
                                    if (!selectedBefore2) {
                                        filterPanel.enable();
                                        z = true;
                                    } else {
                                        filterPanel.disable();
                                    }
                                } catch (Exception e) {
                                    CrashReporter.instance.reportSafely(e, true);
                                }
                            }
                        }
                        // Example: a filter absent from enabledFilters is enabled and its segment
                        // marked selected; a filter already present ends with its segment
                        // unselected.
                        FaceFilterManager.setSegmentSelected(activity, view2, type, z);
                        return;
                    }
                    activity.showMsg("Effects are not available for x86 devices");
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            // Shows the next contact invitation, then updates the toolbar icons.
            case 6:
                try {
                    // The shared ContactListController is created on first use from the
                    // CallbackTask payload, which must be a MainActivity.
                    if (ContactListController.instance == null) {
                        ContactListController.instance = new ContactListController((MainActivity) CallbackTask.getInstance().payload);
                    }
                    // The RelativeLayout target's tag must be an Integer; it is passed to
                    // setToolbarRightIcons with true.
                    ContactListController.instance.showNextInvitation(null, false);
                    ((BaseMainActivity) this.owner).setToolbarRightIcons((Integer) ((RelativeLayout) this.target).getTag(), true);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            // Picks a thumbnail in PhotoShareActivity: data is the row of thumbnails, host the
            // large display view and target the thumbnail.
            case 7:
                LinearLayout thumbParent = (LinearLayout) this.data;
                ImageView displayView = (ImageView) this.host;
                PhotoShareActivity photoShareActivity = (PhotoShareActivity) this.owner;
                ImageView thumb = (ImageView) this.target;
                try {
                    // Only thumbnails whose tag is a Uri react; any other tag leaves the display
                    // unchanged.
                    if (thumb.getTag() != null && (thumb.getTag() instanceof Uri)) {
                        Uri selectedUri = (Uri) thumb.getTag();
                        int initialIndex = PhotoShareActivity.INITIAL_INDEX;
                        photoShareActivity.loadImage(displayView, selectedUri);
                        // Copying the Uri onto the display view keeps its tag equal to the image
                        // it shows.
                        displayView.setTag(thumb.getTag());
                        // Every thumbnail background is cleared first, so only the clicked view v
                        // ends up red.
                        for (int i = 0; i < thumbParent.getChildCount(); i++) {
                            thumbParent.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                        }
                        v.setBackgroundColor(photoShareActivity.getResources().getColor(R.color.red));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            // Toggles whether an album's owner is selected: host is the Album, owner the adapter,
            // target the badge view and data the row holder.
            case 8:
                Album album = (Album) this.host;
                RelationGridAdapter adapter = (RelationGridAdapter) this.owner;
                boolean isSelected;
                try {
                    // Selection is keyed by the album owner's user id, and isSelected holds the
                    // state from before setSelected flips it.
                    isSelected = adapter.presenter.selectedIds.contains(album.getOwner().getUserId());
                    adapter.presenter.setSelected(album, !isSelected);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                View selectionBadge = (View) this.target;
                RelationViewHolder relationButton = (RelationViewHolder) this.data;
                try {
                    // Example: an unselected owner becomes selected, so the button offers cancel
                    // and the badge turns light orange; a selected one becomes unselected, showing
                    // select on a transparent badge.
                    if (!isSelected) {
                        relationButton.actionText.setText(AppUtils.getString(R.string.general_cancel));
                        selectionBadge.setBackgroundColor(adapter.activity.getResources().getColor(R.color.lightOrange));
                        return;
                    }
                    relationButton.actionText.setText(AppUtils.getString(R.string.general_select));
                    selectionBadge.setBackgroundColor(Color.TRANSPARENT);
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.reportSafely(e2, true);
                    return;
                }
            // Loads a chosen archive entry into the word-game editor; target is the key into the
            // questions map and data the question text.
            case 9:
                ArchiveViewHolder viewHolder = (ArchiveViewHolder) this.host;
                ArchiveAdapter adapter2 = (ArchiveAdapter) this.owner;
                try {
                    adapter2.dialog.dismiss();
                    // The value stored under the target key is used as the answer, or for photo
                    // puzzles as the id of the image.
                    String photoId = (String) adapter2.questions.get((String) this.target);
                    // The label's tag sets the game type: "emojipuzzle" and "photopuzzle" have
                    // their own handling, and any other tag is treated as a question-and-answer
                    // word game.
                    if ("emojipuzzle".equals(viewHolder.label.getTag())) {
                        WordGameController wordGameController = adapter2.game;
                        // Each UI switch has its own catch, so a failure there is reported and the
                        // fields are still filled.
                        try {
                            wordGameController.applyGameTypeUi(true);
                        } catch (Exception e) {
                            CrashReporter.instance.reportSafely(e, true);
                        }
                        adapter2.answerField.setText(photoId);
                    } else if ("photopuzzle".equals(viewHolder.label.getTag())) {
                        // For a photo puzzle the value is looked up in the file cache, and the
                        // image is set only when its file exists on disk.
                        MediaItem2 mediaItem2 = adapter2.game.gameMode.fileCache.findQuestion(photoId);
                        File photoFile = adapter2.game.gameMode.fileCache.getImageFile(photoId);
                        if (photoFile.exists()) {
                            adapter2.game.setPuzzleImage(mediaItem2, photoFile);
                        }
                    } else {
                        WordGameController wordGameController2 = adapter2.game;
                        try {
                            wordGameController2.applyGameTypeUi(false);
                            wordGameController2.questionEditText.setVisibility(View.VISIBLE);
                            wordGameController2.answerEditText.setVisibility(View.VISIBLE);
                        } catch (Exception e2) {
                            CrashReporter.instance.reportSafely(e2, true);
                        }
                        // A word game fills both fields: question from data and answer from the
                        // map value.
                        adapter2.questionField.setText((String) this.data);
                        adapter2.answerField.setText(photoId);
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            // Renames a level file to the typed name, then dismisses the dialog held in the
            // target's tag.
            case 10:
                View dialogView = (View) this.target;
                LevelLabel level = (LevelLabel) this.data;
                BroadcastCandyDialog instance = (BroadcastCandyDialog) this.owner;
                try {
                    String name = ((AppCompatEditText) this.host).getText().toString().trim();
                    // A blank name skips both the rename and the reload, but the dialog is still
                    // dismissed.
                    if (!AppUtils.isBlank(name)) {
                        // loadLevel runs after the rename, so the level is reloaded once its file
                        // has the new name.
                        AppUtils.renameFile(new File(level.fileName), name);
                        instance.loadLevel(level);
                    }
                    // Without a dialog in the tag the click only renames.
                    if (dialogView.getTag() != null) {
                        ((AlertDialog) dialogView.getTag()).dismiss();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            // Starts editing a chat record: host is the ChatActivity, target the ChatRecord and
            // data the text handed to startEditing.
            case 11:
                SelectionManager manager = (SelectionManager) this.owner;
                try {
                    ChatInputPanel chatFragmentInstance = ((ChatActivity) this.host).chatController;
                    ChatRecord record = (ChatRecord) this.target;
                    View itemView = (View) manager.selectedItems.get(record);
                    chatFragmentInstance.startEditing(record, (String) this.data);
                    // The selection manager then switches to the toolbar given by its own
                    // toolbarId.
                    manager.switchToolbar(manager.toolbarId);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            // Opens the gift popup for the target profile, with host as the gift name and data as
            // the third argument.
            case 12:
                Profile targetProfile = (Profile) this.target;
                // This branch has no try block, so an exception here leaves onClick.
                String giftName = (String) this.host;
                ((GalroVexController) this.owner).showGiftPopup(targetProfile, giftName, (String) this.data, null);
                return;
            // Sends a gift from the popup: target is the popup view, host the receiving Profile
            // and data the gift id as a string.
            case 13:
                GifImageView gifView;
                try {
                    gifView = (GifImageView) ((View) this.target).findViewById(R.id.broadcast_gift_image);
                } catch (Exception e4) {
                    CrashReporter.instance.reportSafely(e4, true);
                    return;
                }
                GalroVexController controller2 = (GalroVexController) this.owner;
                try {
                    // The preview size is computed only when the gift image view exists and has a
                    // drawable.
                    if (gifView != null && gifView.getDrawable() != null) {
                        GalroVexController.computePreviewSize(controller2, gifView.getContext(), gifView.getDrawable());
                    }
                    Profile targetProfile2 = (Profile) this.host;
                    String giftId = (String) this.data;
                    // The gift id must be an integer string; parseInt throws otherwise, the catch
                    // reports it and nothing is sent.
                    GalroVexController.sendGiftFromPopup(controller2, false, false, targetProfile2, giftId, controller2.hasFreeGiftLeft(Integer.parseInt(giftId)), null);
                    return;
                } catch (Exception e3) {
                    CrashReporter.instance.reportSafely(e3, true);
                    return;
                }
            // Uses the image without a filter: dismisses the dialog, hands data to the callback
            // and tags target "used-original" to record the choice.
            case 14:
                try {
                    ((FilterDialog) this.owner).dialog.dismiss();
                    ((ResultCallback) this.host).onSuccesfull((String) this.data);
                    ((View) this.target).setTag("used-original");
                    return;
                } catch (Throwable t) {
                    CrashReporter.instance.reportSafely(t, true);
                    return;
                }
            // Any other kind keeps the filtered image: host is the activity, data the
            // ResultCallback and target the view tagged with the result.
            default:
                FilterDialog filterDialog = (FilterDialog) this.owner;
                try {
                    filterDialog.dialog.dismiss();
                    // With no filtered bitmap the dialog just closes and the callback is not
                    // called.
                    if (filterDialog.filteredBitmap != null) {
                        FileUploader uploader = FileUploader.instance;
                        // The bitmap goes into a new temp file, which is also stored as the
                        // uploader's cameraFile.
                        File createdTempFile = FileUploader.createTempFile((BaseActivity) this.host, "tempFile");
                        uploader.cameraFile = createdTempFile;
                        Object[] objArr = {createdTempFile};
                        ImageLoader instance2 = ImageLoader.getInstance();
                        Bitmap bitmap = filterDialog.filteredBitmap;
                        // Once the file is written the callback gets a one-element array holding
                        // it, and target is tagged "used-filtered".
                        ImageLoader.writeBitmapToFile(bitmap, createdTempFile);
                        ((ResultCallback) this.data).onSuccesfull(objArr);
                        ((View) this.target).setTag("used-filtered");
                        return;
                    }
                    return;
                } catch (Throwable t2) {
                    CrashReporter.instance.reportSafely(t2, true);
                    return;
                }
        }
    }
}
