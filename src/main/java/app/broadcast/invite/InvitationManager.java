/*
 * Shows invitation notices on the live broadcast screen. showInvitationReply opens a dialog with a
 * reply only for the user whose id equals the payload's inv_pid. Join and sent notices each keep a
 * FIFO queue, a busy flag and a last-dequeue time: enqueueJoin or enqueueSent adds a request and
 * starts processing when idle, and the matching process method builds one view, which
 * ImageLoadCallback, showItem and InviteSlideIn bring on screen once its image loads and
 * animateItemTo then moves about until removal. A busy flag is cleared only when its process
 * method finds the queue empty or an enqueue comes over 10 seconds after the last dequeue.
 */
package app.broadcast.invite;

import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.base2.ActivityStack;
import app.base2.AsyncCallback;
import app.base2.SessionState;
import app.broadcast.BroadcastPanel;
import app.ui.DismissClickListener;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.AnimatorBuilder;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatMessage2;
import java.util.LinkedList;
import org.json.JSONObject;

public final class InvitationManager {
    /**
     * Supplies the activity, message cache and contact-list dialog that the show methods use.
     */
    public ContactListController host;
    /**
     * Set while a join chain runs, so enqueueJoin only queues instead of starting a second chain.
     */
    public boolean joinBusy;
    public boolean sentBusy;
    /**
     * Millisecond time of the last join dequeue; it starts at 0, so the first enqueueJoin always
     * treats the flag as stale.
     */
    public long lastJoinTime;
    public long lastSentTime;
    /**
     * Both queues are raw LinkedLists of InvitationRequest used first in, first out through offer
     * and poll, each touched only inside synchronized methods of this object.
     */
    public LinkedList joinQueue;
    public LinkedList sentQueue;

    public final void showInvitationReply(ChatMessage2 invite, String payload) {
        // A missing or empty inv_pid shows nothing, and a non-numeric one makes Long.parseLong
        // throw out of this method.
        String pid = AppUtils.extractField(0, payload, "inv_pid");
        if (!AppUtils.isNullOrEmpty(pid) && SessionState.DEFAULT.account.getUserId().equals(Long.parseLong(pid))) {
            BaseActivity topActivity = ActivityStack.getTopActivity();
            String replyMsg = AppUtils.extractField(0, payload, "inv_reply");
            // With no free-text inv_reply, inv_reply_id picks a canned text: "0" soon, "1" later,
            // "2" reject; any other id leaves replyMsg null.
            if (replyMsg == null) {
                int rrtTime = -1;
                String replyId = AppUtils.extractField(0, payload, "inv_reply_id");
                if ("0".equals(replyId)) {
                    rrtTime = R.string.inv_invited_action_soon;
                } else if ("1".equals(replyId)) {
                    rrtTime = R.string.inv_invited_action_later;
                } else if ("2".equals(replyId)) {
                    rrtTime = R.string.inv_invited_action_reject;
                }
                if (rrtTime != -1) {
                    replyMsg = AppUtils.getString(rrtTime);
                }
            }

            View view = topActivity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_invitation_msg), null);
            ImageViewObserver inviterImage = view.findViewById(R.id.broadcast_inv_person_img);
            TextView inviterName = view.findViewById(R.id.broadcast_inv_person_name);
            TextView inviterLocation = view.findViewById(R.id.broadcast_inv_person_location);

            TextView replyText = view.findViewById(R.id.broadcast_inv_reply_msg);
            View okButton = view.findViewById(R.id.broadcast_inv_reply_ok);
            replyText.setText(replyMsg);
            okButton.setOnClickListener(new DismissClickListener(view, 4));

            Booking inviter = BroadcastPanel.convertToStreamInfo(invite);
            host.getContactListDialog().bindPerson(inviter, inviterImage, inviterName, inviterLocation);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(topActivity, R.style.RoundedDialog);
            dialogBuilder.setView(view);
            Dialog dialog = dialogBuilder.create();
            // The window exists once create returns, so the rounded background is set there,
            // before show.
            dialog.getWindow().setBackgroundDrawable(topActivity.getDrawable(R.drawable.rounded_corners_game_diamond));
            // The dialog becomes the tag of the same view the ok button's listener was built with.
            view.setTag(dialog);
            dialog.show();
        }
    }

    public final synchronized void enqueueJoin(ChatMessage2 user, String message) {
        InvitationRequest request = new InvitationRequest();
        request.user = user;
        request.payload = message;
        joinQueue.offer(request);
        // A chain with no dequeue for over 10 seconds counts as stuck and is restarted; for
        // example lastJoinTime 5000 and now 16000 gives a gap of 11000, which is over 10000.
        if (System.currentTimeMillis() - lastJoinTime > 10000) {
            joinBusy = false;
        }
        // Only the call that flips the flag starts processing; while it stays set, new requests
        // just wait in the queue.
        if (!joinBusy) {
            joinBusy = true;
            processJoinQueue();
        }
    }

    public final synchronized void processJoinQueue(){
        try {
            // Clearing the flag on an empty queue lets the next enqueueJoin start a fresh chain.
            if (joinQueue.isEmpty()) {
                joinBusy = false;
                return;
            }
            InvitationRequest request = (InvitationRequest) joinQueue.poll();
            if (request == null) {
                return;
            }

            // Stamped at dequeue, so the 10 second staleness check counts from the start of the
            // current notice.
            lastJoinTime = System.currentTimeMillis();
            ChatMessage2 message = request.user;
            String payload = request.payload;

            // Malformed payload JSON throws into the catch below; by then the request is dequeued
            // and joinBusy stays set until the 10 second check clears it.
            Booking streamInfo = host.getMessageCache().extractStreamInfo(new JSONObject(payload));

            Booking person = BroadcastPanel.convertToStreamInfo(message);
            LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) host.activity;

            View view = activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_invitation_join), null);
            ImageViewObserver inviterImageView = view.findViewById(R.id.broadcast_inv_inviter_img);
            TextView inviterNameView = view.findViewById(R.id.broadcast_inv_inviter_name);
            TextView inviterLocationView = view.findViewById(R.id.broadcast_inv_inviter_location);

            ImageViewObserver joinerImageView = view.findViewById(R.id.broadcast_inv_person_img);
            TextView joinerNameView = view.findViewById(R.id.broadcast_inv_person_name);
            TextView joinerLocationView = view.findViewById(R.id.broadcast_inv_person_location);

            // Mode 1 later slides the view in from the right; the listener is attached before the
            // two people are bound into the views.
            ImageLoadCallback joinerImageCallback = new ImageLoadCallback(this, activity, view, 1);
            joinerImageView.setImageChangeListener(joinerImageCallback);
            // The inviter comes from the payload's stream info and the joiner from the chat
            // message.
            host.getContactListDialog().bindPerson(streamInfo, inviterImageView, inviterNameView, inviterLocationView);
            host.getContactListDialog().bindPerson(person, joinerImageView, joinerNameView, joinerLocationView);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public final synchronized void enqueueSent(ChatMessage2 user, String message) {
        InvitationRequest request = new InvitationRequest();
        request.user = user;
        request.payload = message;
        sentQueue.offer(request);
        // Same staleness and start rules as enqueueJoin, applied to the sent queue's own flag and
        // time.
        if (System.currentTimeMillis() - lastSentTime > 10000) {
            sentBusy = false;
        }
        if (!sentBusy) {
            sentBusy = true;
            processSentQueue();
        }
    }

    public final synchronized void processSentQueue() {
        // This method has no catch, so an exception while building the view propagates to
        // enqueueSent's caller with the request dequeued and sentBusy still set.
        if (sentQueue.isEmpty()) {
            sentBusy = false;
            return;
        }
        InvitationRequest request = (InvitationRequest) sentQueue.poll();
        if (request == null) {
            return;
        }
        lastSentTime = System.currentTimeMillis();
        ChatMessage2 invitee = request.user;
        String payload = request.payload;

        LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) host.activity;
        View view = activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_invitation_sent), null);
        ImageViewObserver contactImageView = view.findViewById(R.id.broadcast_inv_person_img);
        TextView contactNameView = view.findViewById(R.id.broadcast_inv_person_name);
        String countText = AppUtils.extractField(0, payload, "inv_count");
        TextView invitationMessageView = view.findViewById(R.id.broadcast_inv_invited_people);
        // inv_count is the only format argument of the inv_invited_people text.
        invitationMessageView.setText(AppUtils.getString(R.string.inv_invited_people, new Object[]{countText}));
        Booking contactInfo = BroadcastPanel.convertToStreamInfo(invitee);
        // Mode 0 later slides the view in from the left.
        ImageLoadCallback imageCallback = new ImageLoadCallback(this, activity, view, 0);
        contactImageView.setImageChangeListener(imageCallback);
        // A sent notice passes no location view.
        host.getContactListDialog().bindPerson(contactInfo, contactImageView, contactNameView, null);
    }

    public static void showItem(InvitationManager owner, LiveVideoBroadcastActivity activity, View view, boolean fromRight, AsyncCallback callback) {
        ViewGroup broadcastItemsLayout = activity.findViewById(R.id.broadcast_items_layout);
        // The view is added hidden at an off-screen spot; InviteSlideIn, posted to the view, shows
        // and moves it on a later UI-thread turn.
        view.setVisibility(View.INVISIBLE);
        Point screenSize = AppUtils.getScreenSize(view.getContext());

        // On a 1080x1920 screen the view starts at x 1080, y 240 (1920/8) from the right, or at x
        // minus its measured width, y 160 (1920/12) from the left.
        if (fromRight) {
            view.setX(screenSize.x);
            view.setY(screenSize.y / 8);
        } else {
            view.setY(screenSize.y / 12);
            view.setX(-view.getMeasuredWidth());
        }

        broadcastItemsLayout.addView(view);

        view.post(new InviteSlideIn(view, screenSize, activity, fromRight, callback));
    }

    public static void animateItemTo(InvitationManager owner, ViewGroup broadcastItemsLayout, View view, int height) {
        try {
            // The view's tag counts moves and must already hold an Integer; a null or other tag
            // throws and is reported, leaving the view where it is.
            int lifespan = (Integer) view.getTag() + 1;
            view.setTag(lifespan);
            // Starting from a tag of 0, lifespan runs from 1 to 119, giving 119 one-second moves;
            // reaching 120, or the container leaving the window, takes the removal branch.
            if ((lifespan < 120) && broadcastItemsLayout.isAttachedToWindow()) {
                // The container is sized to 1.2 times the item height, so 100 px gives 120; height
                // carries the last size set, so layout params are rewritten only when it changes.
                int targetHeight = Math.round(view.getMeasuredHeight() * 1.2F);
                if (height != targetHeight) {
                    broadcastItemsLayout.getLayoutParams().height = targetHeight;
                    // Setting the same params object again requests a layout for the new height.
                    broadcastItemsLayout.setLayoutParams(broadcastItemsLayout.getLayoutParams());
                    height = targetHeight;
                }
                int groupWidth = broadcastItemsLayout.getMeasuredWidth();
                int groupHeight = broadcastItemsLayout.getMeasuredHeight();
                int margin = AppUtils.dpToPx(broadcastItemsLayout.getContext(), 2);
                // Targets stay a 2 dp margin inside the container: with width 1000, item width 300
                // and margin 4 px, x falls between 4 and 696.
                int xPos = AppHelper.randomInRange(margin, groupWidth - view.getMeasuredWidth() - margin);
                int yPos = AppHelper.randomInRange(margin, groupHeight - view.getMeasuredHeight() - margin);
                AnimatorBuilder builder = new AnimatorBuilder(view);
                builder.addPropertyValue(View.TRANSLATION_X, xPos);
                builder.addPropertyValue(View.TRANSLATION_Y, yPos);
                builder.setDuration(1000L);
                // The listener passes height on, so the next call skips the resize while the item
                // height is unchanged.
                builder.addListener(new AnimationEndListener(owner, broadcastItemsLayout, view, height));
                builder.start();
            } else {
                // Ending the loop removes the item and hides the container once it is empty.
                broadcastItemsLayout.removeView(view);
                if (broadcastItemsLayout.getChildCount() == 0) broadcastItemsLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }
}
