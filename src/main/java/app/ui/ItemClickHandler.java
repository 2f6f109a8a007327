/*
 * Routes a tapped list or grid item to a screen, dialog or chat window, chosen by the index fixed
 * at construction. The index decides how owner and extra are cast. The owner's adapter supplies
 * the item at the tapped position, and extra supplies the activity or views used to react. Several
 * branches store a profile object in the shared CallbackTask cache under PERSON just before
 * starting ProfileActivity or ChatActivity. The work after each branch's first casts runs inside a
 * catch of Throwable that passes the error to CrashReporter, so a bad item or a missing status is
 * reported instead of thrown.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDialog;

import app.audio.transcode.ActionRunnable;
import app.base2.BaseGridController;
import app.base2.SessionState;
import app.galrovex.GiftListFragment;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.Album;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.Contact;

import java.util.ArrayList;
import java.util.HashMap;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    /**
     * Selects the branch in onItemClick: 0 to 4 each have their own case, and any other value
     * falls through to the GiftListFragment default.
     */
    public final int index;
    /**
     * Source of the adapter read at the tapped position; its required type depends on index, for
     * example a GameMode for index 3 and a ReadersDialog for index 2.
     */
    public final Object owner;
    /**
     * Second context object whose type also depends on index: a BaseActivity for 2, a list whose
     * first element is an ImageView for 1, and a MainActivity for the rest.
     */
    public final Object extra;

    /**
     * The third argument becomes index; nothing is checked here, so a mismatched owner or extra
     * only shows up when a click runs the casts in onItemClick.
     */
    public ItemClickHandler(Object owner, Object eArg, int r) {
        this.index = r;
        this.owner = owner;
        this.extra = eArg;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Filled from GameMode.mode in case 3 only; every other case leaves it at 0.
        int mode = 0;
        switch (index) {
            case 0:
                MainActivity activity = (MainActivity) extra;
                BaseGridController thisController = (CallsGridController) owner;
                try {
                    // A true result from handleItemLongClick means the controller consumed the
                    // tap, so no chat is opened; items that are not a Contact are ignored as well.
                    if (!thisController.handleItemLongClick(view, position) && thisController.adapter.getItem(position) instanceof Contact)
                    {
                        Contact contact = (Contact) thisController.adapter.getItem(position);
                        // Tapping the current user's own contact does nothing.
                        if (!AppHelper.isCurrentUser(contact.getProfileId()))
                        {
                            Intent chatIntent = new Intent(activity, ChatActivity.class);
                            chatIntent.putExtra("PROFILE_ID", contact.getProfileId());
                            chatIntent.putExtra("SOURCE", "NOTIFIER");
                            activity.startActivity(chatIntent);
                        }
                    }
                } catch (Throwable t) {
                    CrashReporter.instance.reportSafely(t, true);
                }
                return;
            case 1:
                EmoticonPanel emoticonPanel = (EmoticonPanel) owner;
                try {
                    // Hands the tapped emoticon string to the panel, then makes the first
                    // ImageView held in extra visible.
                    EmoticonPanel.onEmoticonSelected(emoticonPanel, (String) emoticonPanel.adapter.getItem(position));
                    ((ImageView) ((ArrayList) extra).get(0)).setVisibility(View.VISIBLE);
                    return;
                } catch (Throwable t) {
                    CrashReporter.instance.reportSafely(t, true);
                    return;
                }
            case 2:
                BaseActivity baseActivity = (BaseActivity) extra;
                ReadersDialog readersDialog = (ReadersDialog) owner;
                try {
                    // Only this case range-checks the position against the adapter count before
                    // getItem, so an out-of-range position is skipped without an exception.
                    if (position >= 0 && position < readersDialog.adapter.getCount() && readersDialog.adapter.getItem(position) instanceof ChatMessage2)
                    {
                            ChatMessage2 readerInfo = (ChatMessage2) readersDialog.adapter.getItem(position);
                            Intent intent = new Intent(baseActivity, ProfileActivity.class);
                            intent.putExtra("PROFILE_ID", readerInfo.getProfileId());
                            baseActivity.startActivity(intent);
                            // close the opened dialog
                            AppCompatDialog dialog = readersDialog.dialog;
                            // A null dialog does not stop the profile from opening; only the
                            // dismiss is skipped.
                            if (dialog != null)
                                dialog.dismiss();
                    }
                } catch (Throwable t) {
                    CrashReporter.instance.reportSafely(t, true);
                }
                return;
            case 3:
                GameMode gameMode = (GameMode) owner;
                try {
                    // A consumed long-click stops here before the mode is read.
                    if (gameMode.handleItemLongClick(view, position)) {
                        return;
                    }
                    // The mode is read inside this try so that a failure while reading the
                    // controller returns early instead of running the routing below.
                    mode = gameMode.mode;
                } catch (Throwable t) {
                    CrashReporter.instance.reportSafely(t, true);
                    return;
                }
                activity = (MainActivity) extra;
                try {
                    // Modes 0, 1, 2, MODE_FRIEND and 5 go on to the chat handling below; any other
                    // mode acts only in MODE_ALBUM on an Album item and ignores everything else.
                    if (mode != 0 && mode != 1 && mode != 2 && mode != GameMode.MODE_FRIEND && mode != 5) {
                        if (mode == GameMode.MODE_ALBUM && gameMode.adapter.getItem(position) instanceof Album) {
                            Album album = (Album) gameMode.adapter.getItem(position);
                            if (!AppHelper.isCurrentUser(album.getProfileId())) {
                                Intent intent = new Intent(activity, ProfileActivity.class);
                                intent.putExtra("PROFILE_ID", album.getProfileId());
                                /*** add profile information ***/
                                ((HashMap) CallbackTask.getInstance().cache).put("PERSON", album.getPerson());
                                // The album's person is put in the cache before startActivity, so
                                // it is already stored under PERSON when the profile screen is
                                // launched.
                                activity.startActivity(intent);
                                return;
                            }
                        }
                        return;
                    }
                    Object item = gameMode.adapter.getItem(position);
                    if (item != null && item instanceof ChatRecord) {
                        ChatRecord chatRecord = (ChatRecord) item;
                        // In every mode except 2, a record whose account state is R or D, or whose
                        // verification type is FV or FP, is not opened; a toast names the case
                        // instead.
                        if (chatRecord.getStatus() != null && gameMode.mode != 2
                                && ("R".equals(chatRecord.getStatus().getAccountState())
                                || "D".equals(chatRecord.getStatus().getAccountState())
                                || "FV".equals(chatRecord.getStatus().getVerificationType())
                                || "FP".equals(chatRecord.getStatus().getVerificationType()))) {
                            // The checks follow the order of the condition above, so R is reported
                            // ahead of D, and both ahead of the verification types.
                            if ("R".equals(chatRecord.getStatus().getAccountState())) {
                                activity.showToast(AppUtils.getStringResource(R.string.profile_deleted));
                            } else if ("D".equals(chatRecord.getStatus().getAccountState())) {
                                activity.showToast(AppUtils.getStringResource(R.string.profile_suspended));
                            } else if ("FV".equals(chatRecord.getStatus().getVerificationType()) || "FP".equals(chatRecord.getStatus().getVerificationType())) {
                                activity.showToast(AppUtils.getStringResource(R.string.profile_photoVerification));
                            }
                            // Only records of type C are also marked read: a receipt is sent, the
                            // local unread count is zeroed, the row background is cleared and the
                            // message view is hidden.
                            if ("C".equals(chatRecord.getType())) {
                                Long senderId = chatRecord.getSenderId();
                                // The receipt goes to the other participant: the receiver when the
                                // current account sent the record, otherwise the sender.
                                Long pendingUnreadId = SessionState.DEFAULT.account.getId().equals(senderId)
                                        ? chatRecord.getReceiverId() : senderId;
                                ChatWindow.getInstance().sendReadReceipt(new ChatRecord[]{chatRecord},
                                        pendingUnreadId, true);
                                if (chatRecord.getUnreadCount() > 0L) {
                                    chatRecord.setUnreadCount(0L);
                                }
                                view.setBackgroundColor(Color.TRANSPARENT);
                                // remove notification if any
                                ChatRecordViewHolder holder = (ChatRecordViewHolder) view.getTag();
                                // Expects the row view's tag to be a ChatRecordViewHolder.
                                holder.messageView.setVisibility(View.GONE);
                            }
                            return;
                        }
                        // the chat partner is whichever side is not the current user
                        Long partnerId;
                        if (SessionState.DEFAULT.account.getId().equals(chatRecord.getSenderId())) {
                            partnerId = chatRecord.getReceiverId();
                        } else {
                            partnerId = chatRecord.getSenderId();
                        }

                        Long lastMsgUnreadCount;
                        // Mode 2 always takes the count from ChatWindow. Other modes use the
                        // record's count and fall back to ChatWindow only when it is exactly 0. A
                        // null count stays null.
                        if (gameMode.mode == 2) {
                            lastMsgUnreadCount = Long.parseLong(String.valueOf(ChatWindow.getUnreadCount(partnerId)));
                        }
                        else {
                            lastMsgUnreadCount = chatRecord.getUnreadCount();
                            // Example: a record count of 3 is passed on as it is, while a count of
                            // 0 is replaced by ChatWindow's unread count for partnerId.
                            if (lastMsgUnreadCount != null && lastMsgUnreadCount.intValue() == 0) {
                                lastMsgUnreadCount = Long.parseLong(String.valueOf(ChatWindow.getUnreadCount(partnerId)));
                            }
                        }

                        // Mode 5 opens the in-app chat window and skips both the intent extras and
                        // the PERSON cache entry.
                        if (gameMode.mode == 5) {
                            GameMode.openChatWindow(gameMode, chatRecord, activity);
                        } else {
                            Intent intent = new Intent(activity, ChatActivity.class);
                            intent.putExtra("LAST_MSG_ID", chatRecord.getChatId());
                            intent.putExtra("LAST_MSG_UNREADCOUNT", lastMsgUnreadCount);
                            // The tab index passed to ChatActivity is the mode itself.
                            intent.putExtra("MSG_TAB_INDEX", gameMode.mode);
                            /*** add profile information ***/
                            ((HashMap) CallbackTask.getInstance().cache).put("PERSON", chatRecord.getStatus());
                            activity.startActivity(intent);
                        }
                        // Queues an ActionRunnable with code 3 for this record and row on the UI
                        // thread after the chat is opened by either route.
                        activity.runOnUiThread(new ActionRunnable(this, 3, chatRecord, view));
                    }
                    return;
                } catch (Throwable t) {
                    CrashReporter.instance.reportSafely(t, true);
                }
                return;
            case 4:
                activity = (MainActivity) extra;
                thisController = (BaseGridController) owner;
                try{
                    // Same consumed-tap and type check as case 0, but for ChatRecord items, and it
                    // opens a profile instead of a chat.
                    if (!thisController.handleItemLongClick(view, position) && thisController.adapter.getItem(position) instanceof ChatRecord) {
                        ChatRecord chat = (ChatRecord) thisController.adapter.getItem(position);
                        // Expects getStatus() to be non-null; the current user's own record and
                        // deactivated or restricted profiles are not opened.
                        if(!AppHelper.isCurrentUser(chat.getStatus().getId())){
                            if(!chat.getStatus().isDeactivated() && !chat.getStatus().isRestricted()){
                                Intent intent = new Intent(activity, ProfileActivity.class);
                                intent.putExtra("PROFILE_ID", chat.getStatus().getId());
                                /*** add profile information ***/
                                ((HashMap) CallbackTask.getInstance().cache).put("PERSON", chat.getStatus());
                                activity.startActivity(intent);
                                }
                            }
                        // The adapter is refreshed after every unconsumed ChatRecord tap, whether
                        // or not a profile was opened.
                        thisController.adapter.notifyDataSetChanged();
                        }
                } catch (Throwable t) {
                     CrashReporter.instance.reportSafely(t, true);
                }
                return;
            default:
                activity = (MainActivity) extra;
                GiftListFragment fragment = (GiftListFragment) owner;
                try {
                  if (!fragment.handleItemLongClick(view, position))
                   {
                         // The item is cast to ChatRecord without a type check; a mismatch throws
                         // and is reported by the catch below.
                         Long userId = ((ChatRecord) fragment.adapter.getItem(position)).getStatus().getId();
                        if (!AppHelper.isCurrentUser(userId))
                        {
                            Intent rearCameraIntent = new Intent(activity, ProfileActivity.class);
                            rearCameraIntent.putExtra("PROFILE_ID", userId);
                            /*** add profile information ***/
                            ((HashMap) CallbackTask.getInstance().cache).put("PERSON", ((ChatRecord) fragment.adapter.getItem(position)).getStatus());
                            activity.startActivity(rearCameraIntent);
                            // Here the refresh happens only when a profile was actually opened,
                            // unlike case 4.
                            fragment.adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Throwable t) {
                    CrashReporter.instance.reportSafely(t, true);
                }
                return;
        }
    }
}
