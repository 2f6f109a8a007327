/*
 * Holds one activity's broadcast-invitation state and creates its helpers lazily. Each getter
 * builds its object on the first call and returns the same object afterward, giving it this
 * controller as host so it can reach the activity. showNextInvitation shows either the invitation
 * it is given or the first invitation left in the cached list after stale entries are pruned, and
 * it posts that invitation to the UI thread. showContactList clears the previous selection and
 * shows the contact picker dialog, which it builds on first use and reuses on later calls.
 */
package app.broadcast.invite;

import app.call.ActionClickListener;

import app.util.CrashReporter;
import app.util.DataCacheManager;
import app.util.LocationHelper;
import app.util.PurchaseCallback;
import app.util.CallbackTask;

import app.ui.DialogDismissHandler;

import app.broadcast.EffectsHelper;

import app.story.PickerPage;

import app.base2.BaseGridController;

import app.candy2.EventRelay;
import app.candy2.UiRunnable;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.Invitation;
import com.mobile.eris.model.InvitationList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public final class ContactListController {

    public static ContactListController instance;

    public BaseActivity activity;
    public EventRelay listFooter;
    public BroadcastInvitations contactListDialog;
    public ProgressAdapter contactAdapter;
    public EffectsHelper messageCache;
    /**
     * showContactList sets this to 1 before anything else; no other value is written in this
     * class.
     */
    public int dialogState;
    public EffectsHelper invitationPool;
    public InvitationManager contactQueue;
    public InvitationSettingDialog invitationSettingDialog;

    public ContactListController(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    /**
     * Creates the manager once, with two empty LinkedList queues and this controller as host, and
     * returns the same instance on every later call.
     */
    public final InvitationManager getContactQueue() {
        if(contactQueue == null) {
            InvitationManager manager = new InvitationManager();
            manager.joinQueue = new LinkedList<>();
            manager.sentQueue = new LinkedList<>();
            manager.host = this;
            contactQueue = manager;
        }
        return contactQueue;
    }

    /**
     * Built once from the constant 20 and reused afterward.
     */
    public final EffectsHelper getMessageCache() {
        if(messageCache == null) {
            messageCache = new EffectsHelper(20);
        }
        return messageCache;
    }

    /**
     * The relay is created once with code 6 and this controller as its target.
     */
    public final EventRelay getListFooter() {
        if(listFooter == null) {
            EventRelay relay = new EventRelay(6);
            relay.target = this;
            listFooter = relay;
        }
        return listFooter;
    }

    /**
     * Creates the holder with empty invitee lists and this controller as host; its chosenAdapter
     * and dialog stay null until showContactList fills them.
     */
    public final BroadcastInvitations getContactListDialog() {
        if(contactListDialog == null) {
            BroadcastInvitations dialogs = new BroadcastInvitations();
            dialogs.invitees = new ArrayList<>();
            dialogs.sentInvitees = new ArrayList<>();
            dialogs.host = this;
            contactListDialog = dialogs;
        }
        return contactListDialog;
    }

    /**
     * A non-null invitation skips the cache entirely. A null argument pulls the next invitation
     * from DataCacheManager's list. When z is true, the main activity refreshes its view after the
     * invitation is posted, but only if an invitation was found.
     */
    public final void showNextInvitation(Invitation invitation, boolean z) {
        if(invitation == null) {
            if(invitationPool == null) {
                invitationPool = new EffectsHelper(19);
            }
            InvitationList list = DataCacheManager.getInstance().getInvData();
            if(list != null && list.getInvitations() != null && !list.getInvitations().isEmpty()) {
                // drop invitations older than two hours
                Iterator iterator = list.getInvitations().iterator();
                while(iterator.hasNext()) {
                    Invitation item = (Invitation) iterator.next();
                    // Entries with no creation time are kept. 7200000 ms is 2 h, so an entry
                    // created 2 h 1 min ago is removed, while one created exactly 2 h ago stays.
                    if(item.getCreatedAt() != null && System.currentTimeMillis() - item.getCreatedAt().getTime() > 7200000) {
                        iterator.remove();
                    }
                }
                Invitation next;
                // Takes the head of the pruned list and removes it, so each call consumes one
                // invitation; if pruning emptied the list, nothing is shown.
                if(!list.getInvitations().isEmpty()) {
                    next = list.getInvitations().get(0);
                    list.getInvitations().remove(next);
                } else {
                    next = null;
                }
                DataCacheManager cache = DataCacheManager.getInstance();
                // The pruned list is stored back only while the cache is ready. Otherwise the
                // removals are not kept.
                if(cache.isReady()) {
                    String userId = cache.getInvKey();
                    PurchaseCallback callback = new PurchaseCallback(3);
                    // The stored list now lacks both the pruned entries and the invitation just
                    // taken; it is written under the key from getInvKey.
                    LocationHelper.putCacheAsync(userId, list, callback);
                }
                invitation = next;
            } else {
                invitation = null;
            }
        }
        if(invitation != null) {
            // Posted with runOnUiThread so the display code runs on the main thread whichever
            // thread calls this method.
            activity.runOnUiThread(new UiRunnable(this, invitation, 6));
            // This assumes CallbackTask's payload is a MainActivity; any other type throws
            // ClassCastException here.
            if(z) {
                ((MainActivity) CallbackTask.getInstance().payload).refreshView(null, null, null);
            }
        }
    }

    public final void showContactList(View v) {
        dialogState = 1;
        BroadcastInvitations dialogs = getContactListDialog();
        // Selections from the last session are dropped: the invitee list is emptied and every
        // ChatRecord row in the picker is unchecked before the dialog reappears.
        dialogs.invitees.clear();
        BaseGridController picker = dialogs.chosenAdapter;
        if(picker != null) {
            // A failure while resetting rows is reported and swallowed, so the dialog is still
            // shown.
            try {
                if(picker.adapter.getCount() > 0) {
                    for(Object item : picker.adapter.items) {
                        if(item instanceof ChatRecord) {
                            ((ChatRecord) item).setChecked(false);
                        }
                    }
                }
                picker.adapter.notifyDataSetChanged();
            } catch (Exception exception) {
                CrashReporter.instance.reportSafely(exception, true);
            }
        }
        Dialog dialog = dialogs.dialog;
        if(dialog != null) {
            dialog.show();
        } else {
            // This runs only on first use. The picker page is stored in dialogs.chosenAdapter, so
            // later calls take the reset branch above.
            ContactListController host;
            AlertDialog.Builder builder = new AlertDialog.Builder((host = dialogs.host).activity, R.style.RoundedDialog);
            BaseActivity hostActivity;
            View layout = (dialogs.chosenAdapter = new PickerPage(hostActivity = host.activity)).inflateContactPicker(new EventRelay(dialogs, 8));
            layout.findViewById(R.id.contact_list_done).setOnClickListener(new ActionClickListener(dialogs, 18));
            builder.setView(layout);
            // When the activity is finishing, no dialog is created, so dialogs.dialog stays null
            // and the next call enters this branch again.
            if(!hostActivity.isFinishing()) {
                // The dialog is stored as the layout's tag, so listeners that hold the layout can
                // reach the dialog and dismiss it.
                layout.setTag(dialogs.dialog = builder.create());
                layout.measure(0, 0);
                dialogs.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                v.getLocationOnScreen(new int[2]);
                Window window = dialogs.dialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                window.setBackgroundDrawable(hostActivity.getDrawable(R.drawable.rounded_background_level1));
                // centered, no dim, touches outside pass through to the activity
                attributes.gravity = Gravity.CENTER;
                window.setAttributes(attributes);
                window.setFlags(32, 32);
                window.setFlags(262144, 262144);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // The dismiss handler gets the holder with code 10.
                dialogs.dialog.setOnDismissListener(new DialogDismissHandler(dialogs, 10));
                dialogs.dialog.show();
            }
        }
    }

    /**
     * Leaves activity null; the methods that use it need it assigned before they are called.
     */
    public ContactListController() {}
}
