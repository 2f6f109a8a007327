/*
 * Routes one View click to a behaviour chosen by the integer kind fixed at construction. Kinds 0
 * to 28 have their own branches, and any other value goes to the default branch. Each branch casts
 * the untyped target and owner to the types it expects, and the behaviours range over call
 * renderer layout, chat tools, contact picking and message forwarding, photo selection, payout
 * menus, story screens, conference menus, the cartoon face filter and game profile links. Several
 * branches hand objects to the next screen through the shared CallbackTask params map under PERSON
 * or STORY_PERSON instead of the intent. Most branches catch exceptions and report them through
 * CrashReporter, so a wrong cast or null usually ends the click quietly. Cases 22, 24 and the
 * default branch have no catch.
 */
package app.call;

import app.util.ViewHelper;

import app.ui.ChatWindow;
import app.ui.MultiGridAdapter;
import app.ui.ContactShareController;
import app.ui.PhotoGridAdapter;
import app.ui.ChatInputPanel;
import app.ui.ChatPhotoController;
import app.ui.FollowButtonBinder;
import app.ui.CallbackDispatcher;

import app.story.StoryPagerAdapter;
import app.story.StoryController;
import app.story.StoryGroup;
import app.story.StoryPreview;

import app.broadcast.BroadcastJoinerManager;
import app.broadcast.BroadcastPanel;
import app.broadcast.BroadcastGameOverlay;
import app.broadcast.invite.BroadcastInvitations;
import app.broadcast.conference.ParticipantView;
import app.broadcast.conference.ConferenceGridController;

import app.broadcast.game.EmojiPuzzle;
import app.broadcast.game.WordGameController;
import app.broadcast.game.ScoreEntry;
import app.broadcast.game.QuestionEntry;
import app.broadcast.game.ArchiveAdapter;
import app.broadcast.game.JBlockView;
import app.broadcast.game.BroadcastGameAnimator;
import app.broadcast.game.RankEntry;

import app.candy2.CandyGameController;
import app.candy2.BroadcastController;
import app.candy2.EventRelay;

import app.telbelor.edit.AudioEditor;

import app.payout.PayoutFragment;
import app.payout.EmailVerificationController;
import app.payout.ChangeEmailMenuListener;

import app.util.CrashReporter;
import app.util.AppHelper;
import app.util.CallbackTask;
import app.util.AppUtils;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.base2.UserSettings;
import app.base2.SelectionManager;

import app.storage.ImageLoader;
import app.dialogs.DialogManager;
import app.facefilter.FaceFilterManager;
import app.facefilter.FilterType;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.PopupMenu;

import com.common.nativecall.YuvNative;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ContactListActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MediaSelectionActivity;
import com.mobile.eris.activity.PhotoShareActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.ParticipantBooking;
import com.mobile.eris.model.ProfilePhoto;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.profile.ProfileActions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * One instance serves one view, and its three fields are final, so a given listener always runs
 * the same branch on the same pair of objects.
 */
public final class ClickDispatcher
        implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Values 0 to 28 have their own cases, and any other value,
     * negatives included, runs the default branch.
     */
    public final int kind;

    /**
     * The object the branch acts on, such as a renderer, booking, selected set, icon or entry. Its
     * type depends on kind.
     */
    public final Object target;

    /**
     * The context the branch works through, such as a controller, activity, adapter or panel. Its
     * type also depends on kind.
     */
    public final Object owner;

    /**
     * Fixes kind to 20, the cartoon filter branch. fm is not stored, target gets the activity and
     * owner gets the segment view.
     */
    public ClickDispatcher(FaceFilterManager fm, BaseActivity activity, View v) {
        kind = 20;
        target = activity;
        owner = v;
    }

    /**
     * Takes target first and owner third, and the boolean is not stored.
     */
    public ClickDispatcher(Object object, int i, Object owner, boolean b) {
        kind = i;
        target = object;
        this.owner = owner;
    }

    /**
     * Takes owner first, then target, then kind, the reverse of the other general constructor, so
     * callers must pass arguments in this order.
     */
    public ClickDispatcher(Object owner, Object object, int i) {
        kind = i;
        this.owner = owner;
        target = object;

    }

    /**
     * Only cases 7, 10 and 12 read the clicked view v, for its tag. The private helpers receive v
     * but do not use it.
     */
    @Override
    public void onClick(View v) {
        Object object;
        BaseActivity activity;

        switch (kind) {
            case 0:
                MediaCallController controller = (MediaCallController)
                        owner;
                try {
                    // target is the renderer that was tapped. It is laid out with true and the
                    // other renderer with false, so tapping the local view gives local the true
                    // layout, and tapping anything else gives the remote one the true layout.
                    if (((CustomSurfaceViewRenderer) target).equals(controller.localRenderer)) {
                        controller.layoutRenderer(controller.localRenderer, true);
                        controller.layoutRenderer(controller.remoteRenderer, false);
                    } else {
                        controller.layoutRenderer(controller.remoteRenderer, true);
                        controller.layoutRenderer(controller.localRenderer, false);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely((Throwable) e, true);
                }
                break;
            case 1:
                final View view = (View) target;
                final ChatInputPanel inputPanel = (ChatInputPanel) owner;
                try {
                    // The tools popup is created only on first use, from the chat container found
                    // inside target. Later clicks reuse the popup stored on the panel, and if it
                    // is still null the following call throws and the error is reported.
                    if (inputPanel.toolsPopup == null) {
                        ChatInputPanel.showToolsMenu(inputPanel, (BaseActivity) view.getContext(), (ViewGroup) view.findViewById(R.id.chat_container_layout));
                    }
                    // wrapInLayout runs only while the popup is hidden, before toggle. A popup
                    // that is already showing is toggled directly.
                    if (!inputPanel.toolsPopup.isShowing()) {
                        inputPanel.toolsPopup.wrapInLayout();
                    }
                    inputPanel.toolsPopup.toggle();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely((Throwable) e, true);
                }
                break;
            case 2:
                final BaseActivity activity1 = (BaseActivity) target;
                final ChatInputPanel chatInputPanel = (ChatInputPanel) owner;
                try {
                    // The contact picker opens only when checkVipPermission passes, but the tools
                    // and emoticon panels are dismissed either way. Request code 32 comes back to
                    // this activity with the picker's result.
                    if (chatInputPanel.checkVipPermission()) {
                        final Intent intent = new Intent((Context) activity1, ContactListActivity.class);
                        intent.putExtra("CONTACT_SELECTION_OBSERVER", true);
                        activity1.startActivityForResult(intent, 32);
                    }
                    ChatInputPanel.dismissToolsAndEmoticons(chatInputPanel);
                } catch (Throwable t) {
                    CrashReporter.instance.reportSafely(t, true);
                }
                break;
            case 3:
                activity = (BaseActivity) owner;
                object = target;
                try {
                    final Booking account =
                            (Booking) object;
                    // Deleted bookings and the user's own booking open nothing. Only the id
                    // travels as an intent extra, and the booking object itself is placed in the
                    // shared params map under PERSON.
                    if (!account.isDeleted() && !AppHelper.isCurrentUser(account.getBookingId())) {
                        Intent intent2 = new Intent((Context) activity, ProfileActivity.class);
                        intent2.putExtra("PROFILE_ID", account.getBookingId());
                        ((HashMap) CallbackTask.getInstance().params).put("PERSON", account);
                        activity.startActivity(intent2);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 4:
                try {
                    // A null tag on the button selects follow, and any non-null tag selects
                    // unfollow. FollowButtonBinder receives this dispatcher with 0 for follow or 1
                    // for unfollow.
                    final Object tag = ((AppCompatButton) target).getTag();
                    final Booking person = (Booking) this.owner;
                    if (tag == null) {
                        ProfileActions.instance.follow(person, new FollowButtonBinder(this, 0));
                        break;
                    }
                    ProfileActions.instance.unfollow(person, new FollowButtonBinder(this, 1));
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    break;
                }
            case 5:
                try {
                    Set<Object> selected = (Set<Object>) target;
                    // An empty selection does nothing. More than 20 items shows a toast naming the
                    // limit and returns, so 21 selected messages stop here while 20 go through.
                    if (selected.size() <= 0) {
                        break;
                    }
                    int size = selected.size();
                    ChatWindow chatWindow;
                    try {
                        // The inner catch reports and breaks, so the outer catch only sees
                        // failures from reading the set.
                        chatWindow = (ChatWindow) this.owner;

                        if (size > 20) {
                            chatWindow.activity.showToast(AppUtils.getString(com.mobile.android.eris.R.string.contact_forward_max_messages, Integer.valueOf(20)));
                            return;
                        }
                        Intent intent = new Intent(chatWindow.activity, ContactListActivity.class);
                        ArrayList<ChatRecord> list = new ArrayList<>();
                        // Only ChatRecord entries are forwarded and other selected objects are
                        // skipped, so the list can be shorter than size.
                        for (Object o : selected) {
                            if (o instanceof ChatRecord) {
                                list.add((ChatRecord) o);
                            }
                        }

                        intent.putExtra("FORWARD_MESSAGE_LIST", list);
                        chatWindow.activity.startActivity(intent);

                        // Once the contact list has started, the selection toolbar is switched
                        // using the manager's own current toolbarId.
                        SelectionManager manager = chatWindow.adapter.selectionManager;
                        manager.switchToolbar(manager.toolbarId);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                        break;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 6:
                try {
                    final ChatWindow chatWindow = (ChatWindow) this.owner;
                    final ChatMessage2 chatMessage2 = (ChatMessage2) target;
                    final Intent intent3 = new Intent((Context) chatWindow.activity, ProfileActivity.class);
                    intent3.putExtra("PROFILE_ID", chatMessage2.getSenderId());
                    chatWindow.activity.startActivity(intent3);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 7:
                try {
                    ChatPhotoController controller3 = (ChatPhotoController) owner;
                    // The cell's grid position is stored as its tag under the chat_photo_selected
                    // key and used to fetch the photo. The visibility of the check-mark image in
                    // the cell is the selection state.
                    ProfilePhoto profilePhoto = (ProfilePhoto) controller3.gridAdapter.getItem((Integer) v.getTag(R.id.chat_photo_selected));
                    ImageView imageView = (ImageView) v.findViewById(R.id.chat_photo_selected);
                    int visibility = imageView.getVisibility();
                    // selectedIds and thumbnails are the controller's own lists, changed in place.
                    // Each selection adds one entry to both and each deselection removes one from
                    // both, so they stay the same length.
                    ArrayList<Long> photoSet = controller3.selectedIds;
                    ArrayList<ImageView> imgViews = controller3.thumbnails;
                    try {
                        ChatInputPanel inputPanel1 = (ChatInputPanel) target;
                        // Selecting adds the image view and the photo id to the controller's
                        // lists and calls updateSendButton(0). Deselecting removes both but does
                        // not touch the send button. Both paths then refresh the selection and
                        // redraw the grid.
                        if (visibility == View.GONE) {
                            imageView.setVisibility(View.VISIBLE);
                            imgViews.add(imageView);
                            photoSet.add(profilePhoto.getId());
                            inputPanel1.updateSendButton(0);
                        } else {
                            imageView.setVisibility(View.GONE);
                            imgViews.remove(imageView);
                            photoSet.remove(profilePhoto.getId());
                        }

                        controller3.updateSelectionCount(inputPanel1, false);
                        controller3.gridAdapter.notifyDataSetChanged();

                    } catch (Throwable t) {
                        CrashReporter.instance.reportSafely(t, true);
                        return;
                    }
                } catch (Throwable t) {
                    CrashReporter.instance.reportSafely(t, true);
                }
                break;
            case 8:
                try {
                    MultiGridAdapter gridAdapter = (MultiGridAdapter) this.owner;
                    ProfilePhoto photo = (ProfilePhoto) target;
                    ((ChatPhotoController) gridAdapter.target).showAdultConfirm(photo.getFileId(), false, null);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    break;
                }
            case 9:
                try {
                    ContactShareController controller2 = (ContactShareController) owner;
                    // In selection mode the chosen ChatRecords go back to the caller as the
                    // contacts extra with RESULT_OK, and the list closes. A null or empty set
                    // leaves the screen open.
                    if (controller2.selectionMode) {
                        ContactListActivity contactListActivity = controller2.activity;
                        Set<Object> selectedContacts = (Set<Object>) target;
                        try {
                            if (selectedContacts != null && selectedContacts.size() > 0) {
                                ArrayList<ChatRecord> contactArrayList = new ArrayList<>();
                                for (Object object1 : selectedContacts) {
                                    if (object1 instanceof ChatRecord)
                                        contactArrayList.add((ChatRecord) object1);
                                }
                                Intent intent1 = new Intent();
                                intent1.putExtra("contacts", contactArrayList);
                                // setResult must come before finish so that the caller receives
                                // the list.
                                contactListActivity.setResult(Activity.RESULT_OK, intent1);
                                contactListActivity.finish();
                            }
                            break;
                        } catch (Exception e) {
                            CrashReporter.instance.reportSafely(e, true);
                            break;
                        }
                    }
                    // Outside selection mode the activity's pending data decides the action.
                    // Forwarded messages take priority over images, and when neither list has
                    // items the click does nothing.
                    ContactListActivity contactListActivity1 = controller2.activity;
                    Set<Object> selectedContacts1 = (Set<Object>) target;
                    try {
                        // Each message to forward is given the session user as sender and a
                        // selected contact's booking as receiver and status. Its share fields are
                        // filled after that.
                        if (contactListActivity1.forwardMessages != null && contactListActivity1.forwardMessages.size() > 0) {
                            ChatRecord selectedChatRecord = null;
                            for (ChatRecord chatRecordToForward : contactListActivity1.forwardMessages) {
                                for (Object object1 : selectedContacts1) {
                                    if (object1 instanceof ChatRecord) {
                                        selectedChatRecord = (ChatRecord) object1;
                                        chatRecordToForward.setSenderId(SessionState.DEFAULT.account.getBookingId());
                                        chatRecordToForward.setReceiverId(selectedChatRecord.getStatus().getBookingId());
                                        chatRecordToForward.setStatus(selectedChatRecord.getStatus());
                                        ContactShareController.fillShareFields(chatRecordToForward);
                                    }
                                }
                            }
                            // With exactly one contact chosen, a chat with that person opens
                            // through the PERSON entry. A ChatActivity found on the stack before
                            // the start is then finished, so only the new chat remains. With
                            // several contacts only a sent toast is shown. The contact list closes
                            // in both cases.
                            if (selectedContacts1.size() == 1 && selectedChatRecord != null) {
                                ChatActivity chatActivity = ActivityStack.findActivityByClass(ChatActivity.class);
                                Intent intent2 = new Intent((Context) contactListActivity1, ChatActivity.class);
                                ((HashMap) CallbackTask.getInstance().params).put("PERSON", selectedChatRecord.getStatus());
                                contactListActivity1.startActivity(intent2);
                                if (chatActivity != null) {
                                    chatActivity.finish();
                                }
                            } else {
                                contactListActivity1.showToast(AppUtils.getString(com.mobile.android.eris.R.string.chat_msg_sent));
                            }
                            contactListActivity1.finish();
                            break;
                        }
                        // Images are shared by opening PhotoShareActivity with the image list and
                        // the chosen ChatRecords as FORWARD_MESSAGE_LIST. The contact list then
                        // closes.
                        if (contactListActivity1.imageList != null && contactListActivity1.imageList.size() > 0) {
                            ArrayList<ChatRecord> recordList = new ArrayList<>();
                            for (Object object1 : selectedContacts1) {
                                if (object1 instanceof ChatRecord)
                                    recordList.add((ChatRecord) object1);
                            }
                            ContactListActivity contactSelectionActivity = controller2.activity;
                            ArrayList selectedImgs = contactListActivity1.imageList;
                            Intent shareIntent =
                                    new Intent((Context) contactSelectionActivity,
                                            PhotoShareActivity.class);
                            shareIntent.putParcelableArrayListExtra("IMAGE_LIST",
                                    selectedImgs);
                            shareIntent.putExtra("FORWARD_MESSAGE_LIST", recordList);
                            contactSelectionActivity.startActivity(shareIntent);
                            contactSelectionActivity.finish();
                            break;
                        }
                        break;
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                        break;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 10:
                try {
                    // the tag holds the selected file; its base name is the message id
                    File fname = (File) v.getTag();
                    // Everything before the first dot becomes msgId, so a file named 5521.jpg
                    // yields 5521. A name without a dot gives index -1, substring throws, and the
                    // error is reported while the picker stays open.
                    String name1 = fname.getName();
                    int fidx = name1.indexOf(".");
                    String msgId = name1.substring(0, fidx);
                    MediaSelectionActivity mediaSelectionActivity =
                            (MediaSelectionActivity) ((PhotoGridAdapter) owner).activity;
                    // target supplies the path returned as filePath. The picker finishes with
                    // RESULT_OK carrying both extras.
                    String filePath2 = (String) target;
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("filePath", filePath2);
                    returnIntent.putExtra("msgId", msgId);
                    mediaSelectionActivity.setResult(Activity.RESULT_OK, returnIntent);
                    mediaSelectionActivity.finish();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 11:
                ImageView icon = (ImageView) target;
                PayoutFragment fragment = (PayoutFragment) owner;
                BaseActivity baseActivity = fragment.host;
                try {
                    // A new popup menu is built from mon_menu on every click, anchored on the
                    // icon.
                    PopupMenu popup = ViewHelper.createPopupMenu(baseActivity, icon);
                    popup.inflate(R.menu.mon_menu);
                    // The fragment's EmailVerificationController is created on the first click and
                    // reused afterwards. It is in place before the menu listener is attached.
                    if (fragment.emailDialogController == null) {
                        fragment.emailDialogController = new EmailVerificationController(baseActivity);
                    }
                    ViewHelper.setMenuItemIcon(popup.getMenu(), R.id.mon_menu_change_email, R.drawable.icon_msg2, 8, R.color.monsoon);
                    popup.setOnMenuItemClickListener(new ChangeEmailMenuListener(fragment));
                    popup.show();
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely((Throwable) exception, true);
                }
                break;
            case 12:
                try {
                    final View contentView = (View) target;
                    // Locking on the shared content view makes the tag check and the tag set one
                    // step for clicks that use the same view.
                    synchronized (contentView) {
                        // the tag marks the click as handled so it runs only once
                        if (v.getTag() == null) {
                            v.setTag("processed");
                            ((EmailVerificationController) this.owner).joinDialog.dismiss();
                            ((EmailVerificationController) this.owner).showEmailDialog(null, new CallbackDispatcher(this, 2));
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 13:
                try {
                    final StoryController storyController = (StoryController) owner;
                    try {
                        // Any StoryActivity already on the stack is finished before a new one is
                        // launched. If that lookup fails, the branch stops without opening
                        // anything.
                        final BaseActivity storyActivity = ActivityStack.findActivityByClass(StoryActivity.class);
                        if (storyActivity != null) {
                            storyActivity.finish();
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                        break;
                    }
                    final StoryGroup storyPerson = (StoryGroup) target;

                    try {
                        final BaseActivity activity5 = storyController.activity;
                        try {
                            // Only the first story is preloaded, and only when the group has
                            // stories. An empty group still opens the story screen.
                            if (storyPerson.stories.size() > 0) {
                                StoryPagerAdapter.preloadImage(activity5, storyPerson.stories.get(0));
                            }
                            final Intent intent5 = new Intent((Context) activity5, StoryActivity.class);
                            ((HashMap) CallbackTask.getInstance().params).put("STORY_PERSON", storyPerson);
                            intent5.putExtra("source", String.valueOf(storyController.mode));
                            final ImageLoader imageLoader = ImageLoader.getInstance();
                            imageLoader.storyController = storyController;
                            activity5.startActivityForResult(intent5, 29);
                            UserSettings.getInstance();
                            activity5.overridePendingTransition(com.mobile.android.eris.R.anim.activity_animate_in_out_enter,
                                    com.mobile.android.eris.R.anim.activity_animate_in_out_exit);
                        } catch (Exception e) {
                            CrashReporter.instance.reportSafely(e, true);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 14:
                try {
                    // The soft keyboard is requested for the target field through the story
                    // activity's input method service, with flags 0.
                    InputMethodManager imm = (InputMethodManager) (((StoryController) owner).activity.getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.showSoftInput((EditText) target, 0);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 15:
                try {
                    StoryPagerAdapter adapter = (StoryPagerAdapter) owner;
                    StoryGroup storyPerson = (StoryGroup) target;
                    try {
                        // The story owner's profile opens with its profile id as an extra and its
                        // person object in the PERSON entry.
                        Intent intent4 = new Intent((Context) adapter.storyActivity, ProfileActivity.class);
                        intent4.putExtra("PROFILE_ID", storyPerson.group.getProfileId());
                        ((HashMap) CallbackTask.getInstance().params).put("PERSON", storyPerson.group.getPerson());
                        adapter.storyActivity.startActivity(intent4);
                    } catch (Exception e5) {
                        CrashReporter.instance.reportSafely(e5, true);
                    }
                } catch (Exception e5) {
                    CrashReporter.instance.reportSafely(e5, true);
                }
                break;
            case 16:
                try {
                    StoryPreview storyPreview = (StoryPreview) owner;
                    try {
                        // The play icon hides on every tap. While the player is loading nothing
                        // else happens.
                        storyPreview.playIcon.setVisibility(View.GONE);
                        if (!storyPreview.player.loading) {
                            if (!storyPreview.player.isReady()) {
                                // A player that is not ready is pointed at this preview's index
                                // and started. A ready one instead passes the target list and its
                                // current index to the listener, if one is set.
                                storyPreview.player.index = storyPreview.index;
                                storyPreview.player.start(true);
                            } else if (storyPreview.listener != null) {
                                storyPreview.listener.updateStories((ArrayList) target, storyPreview.player.index, true);
                            }
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                } catch (Exception e5) {
                    CrashReporter.instance.reportSafely(e5, true);
                }
                break;
            case 17:
                try {
                    AudioEditor editor = (AudioEditor) this.owner;
                    try {
                        // The added audio is dropped and its player released before the dialog
                        // stored in the tag of target is dismissed. Controls update last, so they
                        // see the cleared state.
                        editor.audioFile = null;
                        editor.addAudioIcon.setBackground(null);
                        editor.getPlayer().release();
                        ((AlertDialog) ((View) target).getTag()).dismiss();
                        AudioEditor.updateSoundIcon(editor);
                    } catch (Exception e7) {
                        CrashReporter.instance.reportSafely(e7, true);
                    }
                } catch (Exception e5) {
                    CrashReporter.instance.reportSafely(e5, true);
                }
                break;
            case 18:
                try {
                    // Clicking an author opens that profile by id, unless the id is the current
                    // user's.
                    final Long authorId = (Long) target;
                    final BaseActivity activity4 = (BaseActivity) owner;
                    try {
                        if (!AppHelper.isCurrentUser(authorId)) {
                            Intent intent3 = new Intent((Context) activity4, ProfileActivity.class);
                            intent3.putExtra("PROFILE_ID", authorId);
                            activity4.startActivity(intent3);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 19:
                try {
                    final ParticipantView participantView = (ParticipantView) target;
                    final PopupMenu popupMenu = participantView.menu;
                    final ConferenceGridController controller4 = (ConferenceGridController) owner;
                    try {
                        // The menu is built on the first click and cached on the participant view.
                        // The mic item is brought up to date after every show.
                        if (popupMenu == null) {
                            participantView.menu = ConferenceGridController.createItemMenu(controller4, participantView);
                        }
                        // show runs before the mic item is updated, so the update applies to the
                        // menu just shown, whether it was new or cached.
                        participantView.menu.show();
                        BroadcastJoinerManager.updateMicMenuItem(participantView.menu, participantView.state.model);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 20:
                try {
                    final BaseActivity broadcastActivity = (BaseActivity) target;
                    final View filterSelectionSegment = (View) owner;
                    try {
                        // When YuvNative.b() returns true, the branch only shows a message and
                        // breaks, and the filter views and the cartoon state are left untouched.
                        if (YuvNative.b()) {
                            broadcastActivity.showMsg("Effects are not available for x86 devices");
                            break;
                        }
                        // Filter views are refreshed before the cartoon mode changes, and the
                        // segment is marked only after the new state has been read.
                        FaceFilterManager.refreshFilterViews(broadcastActivity);
                        // The cartoon output is toggled; set is true when it is on afterwards (sticker
                        // renderer output mode 1). Any other activity, or a failure reading the camera, leaves it
                        // false, and the cartoon segment is still selected.
                        boolean set = false;
                        try {
                            if (broadcastActivity instanceof LiveVideoBroadcastActivity) {
                                ((LiveVideoBroadcastActivity) broadcastActivity).broadcastController.getFaceMaskPanel().applyCartoonMode(0);
                                set = ((LiveVideoBroadcastActivity) broadcastActivity).broadcastController.cameraHolder.stickerRenderer.outputMode == 1;
                            }
                        } catch (Exception e5) {
                            CrashReporter.instance.reportSafely(e5, true);
                        }
                        // The cartoon segment is always passed here, with set deciding how it is
                        // marked.
                        FaceFilterManager.setSegmentSelected(broadcastActivity, filterSelectionSegment, FilterType.CARTOON, set);
                    } catch (Exception e3) {
                        CrashReporter.instance.reportSafely(e3, true);
                    }
                } catch (Exception e6) {
                    CrashReporter.instance.reportSafely(e6, true);
                }
                break;
            case 21:
                try {
                    ((BroadcastGameAnimator) owner).gameHost.host.showProfileView((ChatMessage2) target);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            // Cases 22 and 24 have no try block, so a failing cast or a null here propagates out
            // of onClick.
            case 22:
                ((BroadcastPanel) ((BroadcastGameOverlay) owner).cachedData).showProfileView(((RankEntry) target).account);
                break;
            case 23:
                toggleSound(v);
                break;
            case 24:
                ((EmojiPuzzle) owner).activity.broadcastController.showProfileView(((QuestionEntry) target).player);
                break;
            case 25:
                handleSelection(v);
                break;
            case 26:
                try {
                    // The adapter and the target string are both passed to the static
                    // confirmDelete.
                    ArchiveAdapter.confirmDelete((ArchiveAdapter) owner, (String) target);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
            case 27:
                toggleEffectSound(v);
                break;
            case 28:
                refreshPresence(v);
                break;
            // Any kind not listed reads target as a ParticipantBooking and opens its person
            // through the invitations owner. Like cases 22 and 24, it catches nothing.
            default:
                final ParticipantBooking participant = (ParticipantBooking) target;
                final Booking profile = participant.getPerson();
                ((BroadcastInvitations) owner).openProfile(profile);
                break;
        }
    }

    /**
     * Flips the static JBlockView.soundOn, which all instances share, and copies the new value
     * into the session analytics. It then shows the matching icon on target.
     */
    private void toggleSound(View v) {
        try {
            JBlockView.soundOn = !JBlockView.soundOn;
            JBlockView view = ((JBlockView) owner);
            view.session.analytics.soundEnabled = JBlockView.soundOn;
            if (JBlockView.soundOn) {
                ((ImageView) target).setImageDrawable(view.activity.getDrawable(R.drawable.icon_sound_on));

            } else
                ((ImageView) target).setImageDrawable(view.activity.getDrawable(R.drawable.icon_sound_off));
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Works like toggleSound for the candy game. The static soundEnabled flag is flipped and
     * copied to the broadcast audio helper's groupChat field before the icon changes.
     */
    private void toggleEffectSound(View v) {
        try {
            CandyGameController.soundEnabled = !CandyGameController.soundEnabled;
            BroadcastController controller = ((CandyGameController) owner).broadcast;
            controller.audioHelper.groupChat = CandyGameController.soundEnabled;
            if (CandyGameController.soundEnabled) {
                ((ImageView) target).setImageDrawable(controller.activity.getDrawable(R.drawable.icon_sound_on));

            } else
                ((ImageView) target).setImageDrawable(controller.activity.getDrawable(R.drawable.icon_sound_off));
        } catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }

    /**
     * Opens the profile of the score entry's player through the word game's broadcast controller.
     */
    private void handleSelection(View v) {
        try {
            ((WordGameController) owner).activity.broadcastController.showProfileView(((ScoreEntry) target).player);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Asks for confirmation to block the target booking for the session user. An EventRelay built
     * from this dispatcher with 7 is passed as the callback.
     */
    private void refreshPresence(View v) {
        try {
            Long accountId = SessionState.DEFAULT.account.getBookingId();
            Long p2Id = ((Booking) target).getBookingId();
            DialogManager.instance.showBlockConfirm(accountId, p2Id, new EventRelay(this, 7), null);
        } catch (Exception exception) {
            CrashReporter.instance.reportSafely((Throwable) exception, true);
        }
    }
}
