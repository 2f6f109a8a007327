/*
 * Item click listener for adapter views, with behaviour and the target's cast chosen by kind. Most
 * branches read the item at the clicked position from the target's adapter and pass it on. The
 * actions are selecting an emoji, telling a host about a chosen record, opening stories or a
 * profile, showing a chat sender's profile, or setting a spinner's selection. Kinds 0 and 7
 * forward the view and position to handleItemLongClick, and kind 6 does nothing. Branches with a
 * catch report errors to CrashReporter.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.audio.transcode.BackgroundTask;
import app.base2.SessionState;
import app.broadcast.BroadcastPanel;
import app.broadcast.ProfileListTask;
import app.base2.BaseGridController;
import app.broadcast.invite.ProgressAdapter;
import app.spinner.SpinnerListDialog;
import app.story.ItemSelectListener;
import app.story.PickerPage;
import app.story.StoryController;
import app.util.CrashReporter;

import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.custom.spinner.SearchableSpinner;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.BookingSummary;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.OrderItem2;
import com.mobile.eris.profile.ProfileSearchTask;

/**
 * Item click listener. target is cast per kind: 0 ChatWindow, 1 ContactShareController, 2 BackgroundTask holding
 * a ReactionEmojiDialog, 3 and 7 PickerPage, 4 StoryController, 5 BroadcastPanel, 6
 * ProfileListTask, 8 ProgressAdapter (the invitation panel's chosen people), any other SpinnerListDialog.
 */
public final class ItemClickListener
        implements AdapterView.OnItemClickListener {
    // selects which item click behavior runs
    public final int kind;
    /**
     * Cast according to the kind on each click.
     */
    public final Object target;

    public ItemClickListener(Object object, int n) {
        this.kind = n;
        this.target = object;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int n, long l) {
        switch (this.kind) {
            case 0:
                {
                    ((ChatWindow) this.target).handleItemLongClick(view, n);
                    return;
                }
            case 1:
                try {
                    ((BaseGridController) this.target).adapter.selectionManager.onItemClicked(view, n);
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                return;
            case 2:
                try {
                    // the tapped cell is either the image itself or a frame wrapping it
                    ImageView imageView = view instanceof ImageView ? (ImageView) view
                            : view instanceof FrameLayout && ((FrameLayout) view).getChildAt(0) instanceof ImageView
                            ? (ImageView) ((FrameLayout) view).getChildAt(0) : null;
                    ReactionEmojiDialog reactionEmojiDialog = (ReactionEmojiDialog) ((BackgroundTask) this.target).target;
                    // emojiItems is indexed by the click position, so its order must match the
                    // grid adapter. An out-of-range position throws and is reported.
                    ReactionEmojiDialog.selectEmoji(reactionEmojiDialog, imageView, reactionEmojiDialog.emojiItems[n]);
                } catch (Throwable throwable) {
                    CrashReporter.instance.reportSafely(throwable, true);
                }
                return;
            case 3:
                {
                    PickerPage pickerPage = (PickerPage) this.target;
                    try {
                        // Nothing happens without a host. Otherwise the item is cast to ChatRecord
                        // and passed to the host.
                        if ((ItemSelectListener) pickerPage.host != null) {
                            ChatRecord chatRecord = (ChatRecord) pickerPage.adapter.getItem(n);
                            ((ItemSelectListener) pickerPage.host).onItemSelected(chatRecord);
                            // The list redraws after the host has been told about the selection.
                            pickerPage.adapter.notifyDataSetChanged();
                        }
                    } catch (Throwable throwable) {
                        CrashReporter.instance.reportSafely(throwable, true);
                    }
                    return;
                }
            case 4:
                {
                    StoryController storyController = (StoryController) this.target;
                    try {
                        Object object = storyController.adapter.getItem(n);
                        // Only Order and OrderItem2 items act. Any other item type is ignored.
                        if (object instanceof Order) {
                            SessionState sessionState = SessionState.instance;
                            // Posts are credited to the signed-in account when the viewed profile
                            // id is the user's own. Otherwise they are credited to storyData.
                            Booking owner = sessionState.account.getId().equals(storyController.profileId)
                                    ? sessionState.account : storyController.storyData;
                            // The story array is built on the first click, sized from the adapter
                            // count at that moment, and cached on the controller. Later clicks
                            // reuse it without rebuilding.
                            if (storyController.storyPosts == null) {
                                storyController.storyPosts = new Order[storyController.adapter.getCount()];
                                Object[] items = storyController.adapter.items;
                                int index = 0;
                                // Every adapter item is cast to Order. If the list holds another
                                // type, this throws and is reported before any story opens.
                                for (Object entry : items) {
                                    Order order = (Order) entry;
                                    // Each post receives a BookingSummary of the chosen owner as
                                    // its address.
                                    order.setAddress(new BookingSummary(owner));
                                    storyController.storyPosts[index++] = order;
                                }
                            }
                            // A shared ProfileSearchTask with list name "videoShorts" is created
                            // on first need and kept in the static instance for later clicks.
                            if (ProfileSearchTask.instance == null) {
                                ProfileSearchTask task = new ProfileSearchTask();
                                task.listName = "videoShorts";
                                ProfileSearchTask.instance = task;
                            }
                            // The clicked position is the starting index in the story array, which
                            // works because the array was filled in adapter order.
                            ProfileSearchTask.instance.openStories(storyController.storyPosts, n, true);
                        } else if (object instanceof OrderItem2) {
                            OrderItem2 orderItem = (OrderItem2) object;
                            Intent intent = new Intent(storyController.activity, ProfileActivity.class);
                            // The profile opened is the one given by the detail's booking id.
                            intent.putExtra("PROFILE_ID", orderItem.getDetail().getBookingId());
                            storyController.activity.startActivity(intent);
                        }
                    } catch (Throwable throwable) {
                        CrashReporter.instance.reportSafely(throwable, true);
                    }
                    return;
                }
            case 5:
                {
                    BroadcastPanel broadcastPanel = (BroadcastPanel) this.target;
                    // Position 0 is ignored. Positions from 1 upward are cast to ChatMessage2 and
                    // shown as a profile.
                    if (n > 0) {
                        try {
                            broadcastPanel.showProfileView((ChatMessage2) broadcastPanel.chatAdapter.getItem(n));
                        } catch (Throwable throwable) {
                            CrashReporter.instance.reportSafely(throwable, true);
                        }
                    }
                    return;
                }
            case 6:
                {
                    // The group grid's cells act through their own buttons (GroupListAdapter);
                    // a click on the cell itself does nothing (as in the old GroupLoader).
                    return;
                }
            case 7:
                {
                    ((PickerPage) this.target).handleItemLongClick(view, n);
                    return;
                }
            case 8:
                {
                    // Kind 8 takes the ChatRecord at the position and opens the profile named by
                    // its status value through the host's contact list dialog.
                    ProgressAdapter inboxPage = (ProgressAdapter) this.target;
                    try {
                        ChatRecord chatRecord = (ChatRecord) inboxPage.adapter.getItem(n);
                        inboxPage.host.contactListDialog.openProfile(chatRecord.getStatus());
                    } catch (Exception exception) {
                        CrashReporter.instance.reportSafely(exception, true);
                    }
                    return;
                }
            default:
                {
                    SpinnerListDialog listDialog = (SpinnerListDialog) this.target;
                    Object listener = listDialog.itemListener;
                    Object item = listDialog.listAdapter.getItem(n);
                    SearchableSpinner spinner = (SearchableSpinner) listener;
                    try {
                        // indexOf returns -1 when the item is not in spinner.items, and that value
                        // is passed to setSelection as it is.
                        spinner.setSelection(spinner.items.indexOf(item));
                        // On the first pick, the spinner is marked dirty, arrayAdapter is
                        // installed, and the selection is applied again so it lands on the new
                        // adapter. Later picks skip this step.
                        if (!spinner.isDirty) {
                            spinner.isDirty = true;
                            spinner.setAdapter(spinner.arrayAdapter);
                            spinner.setSelection(spinner.items.indexOf(item));
                        }
                    } catch (Exception exception) {
                        CrashReporter.instance.reportSafely(exception, true);
                    }
                    // This call is outside the try, so the dialog is dismissed even when setting
                    // the selection failed.
                    listDialog.getDialog().dismiss();
                    return;
                }
        }
    }
}
