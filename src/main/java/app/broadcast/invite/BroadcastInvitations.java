/*
 * Shows, sends and answers invitations to a live video stream. When acting as the inviter,
 * showInvitation builds a dialog where the user picks invitees and writes a note, and
 * sendInvitation turns the stream, inviter, current viewers, note and chosen invitees into one
 * tag-delimited message of JSON bodies, sent through the broadcast request manager. When
 * receiving, the same dialog offers join, reply and reject actions, and sendReply sends a short
 * tagged reply over the web socket, connecting first if needed. Every method reads the activity
 * and helpers through host, so host must be set first. The invitees and sentInvitees lists are
 * shared between the dialog and the send step.
 */
package app.broadcast.invite;

import app.call.ClickDispatcher;
import app.call.ResultCallback;

import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import app.util.ViewHelper;

import app.ui.ActionClickListener2;
import app.ui.ActionClickListener5;
import app.ui.InputWatcher;
import app.ui.ItemClickListener;

import app.broadcast.BroadcastChatController;
import app.broadcast.BroadcastListController;
import app.broadcast.BroadcastMessageHandler;
import app.broadcast.EffectsHelper;

import app.broadcast.game.MultiCallbackListener;
import app.broadcast.game.UiTask;

import app.base2.ActivityStack;
import app.base2.AnimationLoader;
import app.base2.AnimationParams;

import app.story.ContactGridAdapter;
import app.story.PickerPage;

import app.storage.ImageLoader;

import helpers.ValueUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.Participant;
import com.mobile.eris.profile.DialogDismissListener;
import com.mobile.eris.socket.WebSocket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state shared across one invitation flow. The public fields are set from outside and
 * read here without null checks.
 */
public final class BroadcastInvitations {

    /**
     * Created lazily by showInvitePanel and then reused, so each later invitation overwrites
     * inviterProfileId and currentBroadcast on the same instance.
     */
    public BroadcastListController panel;
    public PickerPage chosenAdapter;
    /**
     * Supplies the activity, message cache, contact queue and grid adapter to every method. It is
     * dereferenced without a null check.
     */
    public ContactListController host;
    /**
     * Profiles picked as invitees. The inviter branch of showInvitation and sendInvitation both
     * iterate it, so it must be non-null before either runs.
     */
    public ArrayList<Booking> invitees;
    /**
     * sendInvitation appends every sent invitee here without removing duplicates, so an invitee
     * sent twice appears twice.
     */
    public ArrayList<Booking> sentInvitees;

    public AlertDialog dialog;

    /**
     * Records who sent the invitation for this stream, then opens the stream in the broadcast
     * panel. The inviting profile is stored in the shared data map, wrapped in inv_pr tags and
     * keyed by the stream id.
     */
    public static void showInvitePanel(BroadcastInvitations broadcastInvitations, Participant newInvitation, Booking invitingProfile) {
        ContactListController broadcastController = broadcastInvitations.host;

        if (broadcastInvitations.panel == null)
            broadcastInvitations.panel = new BroadcastListController(broadcastController.activity);

        broadcastInvitations.panel.inviterProfileId = invitingProfile.getBookingId();
        broadcastInvitations.panel.currentBroadcast = newInvitation;

        // The key is the stream id as text, so a stream with id 42 uses "42". A second invitation
        // to the same stream replaces the stored inviter.
        HashMap map = (HashMap) CallbackTask.getInstance().dataMap;
        String snapshotKey = String.valueOf(newInvitation.getId());
        broadcastController.getMessageCache();
        String invitingJson = EffectsHelper.profileToJson(invitingProfile).toString();
        map.put(snapshotKey, "<inv_pr>" + invitingJson + "</inv_pr>");

        newInvitation.setProfileId(newInvitation.getProfileId());
        broadcastInvitations.panel.openBroadcast(newInvitation, false);
    }

    /**
     * Builds the reply payload. Text is used whenever replyText is non-null, including an empty
     * string, and replyId is used only when it is null. For example, with replyText null, replyId
     * 2 and an inviter id of 7, the message is
     * "<inv_reply_id>2</inv_reply_id><inv_pid>7</inv_pid>".
     */
    public static void sendReply(BroadcastInvitations broadcastInvitations, Participant invitation, Booking invitingProfile, String replyText, int replyId) {
        StringBuilder replyBuilder = new StringBuilder();
        if (replyText != null) {
            replyBuilder.append("<inv_reply>" + replyText + "</inv_reply>");
        } else {
            replyBuilder.append("<inv_reply_id>" + replyId + "</inv_reply_id>");
        }
        String replyMessage = replyBuilder.append("<inv_pid>" + invitingProfile.getBookingId() + "</inv_pid>").toString();

        // The current activity must be a MainActivity, or this cast throws before anything is
        // sent.
        WebSocket socket = ((MainActivity) CallbackTask.getInstance().currentActivity).getWebSocket();
        // The same task object is used whether it runs at once or after connecting, so the payload
        // is fixed here.
        UiTask sendTask = new UiTask(socket, 14, invitation, replyMessage);
        // Send right away when connected, otherwise once the socket connects
        if (socket.isConnected()) {
            sendTask.run();
        } else {
            socket.connect(new MultiCallbackListener(sendTask, 17));
        }

        // The animation plays over the current root view as soon as the send is started or queued,
        // not after it completes. It is skipped when the root is not a ViewGroup.
        View rootView = ActivityStack.getCurrentRootView();
        if (rootView instanceof ViewGroup) {
            broadcastInvitations.showAnimation((ViewGroup) rootView);
        }
    }

    /**
     * Opens the profile screen for a contact. The id goes in the intent and the whole Booking goes
     * in the shared data map under the fixed key PERSON, replacing any earlier entry.
     */
    public final void openProfile(Booking contact) {
        ContactListController broadcastController = this.host;

        try {
            Intent newProfileActivity = new Intent(broadcastController.activity, ProfileActivity.class);
            newProfileActivity.putExtra("PROFILE_ID", contact.getBookingId());

            HashMap map = (HashMap) CallbackTask.getInstance().dataMap;
            map.put("PERSON",contact);

            broadcastController.activity.startActivity(newProfileActivity);
        } catch (Exception exception) {
            CrashReporter reporter = CrashReporter.instance;
            reporter.reportSafely(exception, true);
        }
    }

    /**
     * Builds and shows the invitation dialog. The top part always shows the stream card, any
     * invited viewers and the inviter's bubble. asInviter then picks between the send controls and
     * the reply controls. The dialog is tied to the view through its tag, so click listeners that
     * hold invitationView can reach it.
     */
    public final void showInvitation(Participant inviteStream, Booking invitingProfile, List<Booking> invitedProfiles, String invitationText, boolean asInviter) {
        ContactListController contactController = this.host;
        ViewGroup invitationRoot = (ViewGroup) contactController.activity.getViewFromLayout(R.layout.broadcast_invitation_view, null);

        final ViewGroup invitationView = (ViewGroup) invitationRoot.findViewById(R.id.broadcast_inv_layout);
        final AlertDialog.Builder invitationDialogView = new AlertDialog.Builder(contactController.activity, R.style.RoundedDialog);
        ImageViewObserver streamThumbnail = invitationView.findViewById(R.id.broadcast_inv_stream_img);
        TextView broadcastNameText = invitationView.findViewById(R.id.broadcast_inv_stream_name);
        TextView broadcastOriginText = invitationView.findViewById(R.id.broadcast_inv_stream_location);
        TextView dislikesCountText = invitationView.findViewById(R.id.broadcast_inv_stream_dcount);
        TextView likesCountText = invitationView.findViewById(R.id.broadcast_inv_stream_lcount);
        TextView viewsCountText = invitationView.findViewById(R.id.broadcast_inv_stream_vcount);
        bindPerson(inviteStream.getProfile(), streamThumbnail, broadcastNameText, broadcastOriginText);
        // A null count shows "0". String.valueOf accepts either the count object or the fallback
        // string.
        dislikesCountText.setText(String.valueOf(inviteStream.getDislikeCount() != null ? inviteStream.getDislikeCount() : "0"));
        likesCountText.setText(String.valueOf(inviteStream.getLikeCount() != null ? inviteStream.getLikeCount() : "0"));
        viewsCountText.setText(String.valueOf(inviteStream.getViewCount() != null ? inviteStream.getViewCount() : "0"));
        // The whole stream card is one click target, handled with the stream and mode 29.
        ClickDispatcher streamClickListener = new ClickDispatcher(this, inviteStream, 29);
        invitationView.findViewById(R.id.broadcast_inv_stream_layout).setOnClickListener(streamClickListener);

        View invitedViewers = invitationView.findViewById(R.id.broadcast_inv_inviter_viewers_hview);
        View viewersTitleText = invitationView.findViewById(R.id.broadcast_inv_inviter_viewers_title);

        // The viewers strip and its title appear only for a non-null, non-empty list and are
        // removed from layout otherwise. Each person view is centred and separated by a 6 dp left
        // margin.
        if (invitedProfiles != null && !invitedProfiles.isEmpty()) {
            invitedViewers.setVisibility(View.VISIBLE);
            viewersTitleText.setVisibility(View.VISIBLE);
            ViewGroup viewersScrollParent = invitationView.findViewById(R.id.broadcast_inv_inviter_viewers_layout);
            Context applicationContext = ApplicationExt.getInstance().getApplicationContext();
            // Converted once, outside the loop, because every entry uses the same margin.
            int spacing = AppUtils.dpToPx(applicationContext, 6);

            for (Booking contact : invitedProfiles) {
                TextView contactNameText;
                ImageViewObserver contactImageView;
                View viewerView2 = contactController.activity.getViewFromLayout(R.layout.broadcast_invitation_person, null);
                contactImageView = viewerView2.findViewById(R.id.broadcast_inv_person_img);
                contactNameText = viewerView2.findViewById(R.id.broadcast_inv_person_name);
                TextView contactLocationText = viewerView2.findViewById(R.id.broadcast_inv_person_location);
                bindPerson(contact, contactImageView, contactNameText, contactLocationText);
                LinearLayout.LayoutParams curPersonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                curPersonParams.leftMargin = spacing;
                curPersonParams.gravity = Gravity.CENTER;
                viewerView2.setLayoutParams(curPersonParams);
                // Each viewer gets its own listener bound to that contact, so tapping a face acts
                // on that person.
                InvitationClickListener clickListener2 = new InvitationClickListener(this, contact, 1);
                viewerView2.setOnClickListener(clickListener2);
                viewersScrollParent.addView(viewerView2);
            }
        } else {
            invitedViewers.setVisibility(View.GONE);
            viewersTitleText.setVisibility(View.GONE);
        }

        View inviterView = contactController.activity.getViewFromLayout(R.layout.broadcast_invitation_inviter, null);
        ImageViewObserver inviterThumbnail = inviterView.findViewById(R.id.broadcast_inv_person_img);
        TextView inviterNameText = inviterView.findViewById(R.id.broadcast_inv_person_name);
        TextView inviterLocationText = inviterView.findViewById(R.id.broadcast_inv_person_location);
        inviterNameText.setTextColor(contactController.activity.getResources().getColor(R.color.chatBottom));
        inviterLocationText.setTextColor(contactController.activity.getResources().getColor(R.color.iron));
        bindPerson(invitingProfile, inviterThumbnail, inviterNameText, inviterLocationText);
        TextView inviterInvitationText = inviterView.findViewById(R.id.broadcast_inv_inviter_text);
        // A null invitationText leaves whatever text the layout defines.
        if (invitationText != null)
            inviterInvitationText.setText(invitationText);

        Point screenSize = AppUtils.getScreenSize(inviterInvitationText.getContext());
        // Caps the bubble at half the screen width. On a screen 1080 px wide, Math.round(540f)
        // gives a 540 px maximum.
        int maxTextSize = Math.round(screenSize.x * .5f);
        inviterInvitationText.setMaxWidth(maxTextSize);
        ViewGroup.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inviterInvitationText.setLayoutParams(textParams);
        ViewGroup inviterAnimationHolder = invitationView.findViewById(R.id.broadcast_inv_inviter_animation);
        InvitationClickListener clickListener = new InvitationClickListener(this, invitingProfile, 2);
        inviterView.setOnClickListener(clickListener);
        InvitationManager contactQueue = contactController.getContactQueue();
        inviterView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inviterAnimationHolder.addView(inviterView);
        inviterAnimationHolder.setVisibility(View.VISIBLE);
        // Posted rather than run directly, so the UiTask receives the bubble, contact queue and
        // holder later on the UI thread, after the views have been attached.
        inviterAnimationHolder.post(new UiTask(13, inviterView, contactQueue, inviterAnimationHolder));

        View recvActionLayout = invitationView.findViewById(R.id.broadcast_inv_action_recv_layout);
        View sendActionLayout = invitationView.findViewById(R.id.broadcast_inv_action_send_layout);
        TextView panelDialogTitleText = invitationView.findViewById(R.id.broadcast_inv_stream_title);
        View.OnClickListener listener;
        // The inviter sees the invitee grid, note field and send button. Everyone else sees the
        // join and reply actions.
        if (asInviter) {
            sendActionLayout.setVisibility(View.VISIBLE);
            recvActionLayout.setVisibility(View.GONE);
            panelDialogTitleText.setText(AppUtils.getString(R.string.inv_inviting_title));
            GridView chosenList = invitationView.findViewById(R.id.inv_chosen_list_grid);

            // The adapter is created once, stored on host and reused by later dialogs. Only its
            // gridAdapter is replaced on each call.
            if (contactController.contactAdapter == null) {
                ProgressAdapter adapter = new ProgressAdapter();
                adapter.host = contactController;
                contactController.contactAdapter = adapter;
            }

            ProgressAdapter adapter = contactController.contactAdapter;
            // One ChatRecord wraps each invitee in list order. For example, three invitees fill
            // indexes 0, 1 and 2.
            ChatRecord[] chosenRecords = new ChatRecord[invitees.size()];
            int chosenIndex = 0;
            for (Booking chosenRecord : this.invitees)
                (chosenRecords[chosenIndex++] = new ChatRecord()).setStatus(chosenRecord);

            adapter.gridAdapter = new ContactGridAdapter(adapter.host.activity, chosenRecords);
            AdapterView.OnItemClickListener chosenListClickListener = new ItemClickListener(adapter, 8);
            chosenList.setOnItemClickListener(chosenListClickListener);
            adapter.inflateContent(chosenList);

            View sendButton = invitationView.findViewById(R.id.broadcast_inv_action_send_invitations);
            AppCompatEditText invitationMessageEdit = invitationView.findViewById(R.id.broadcast_inv_edit_note);
            // Joins the note field to the inviter's bubble text through an InputWatcher with mode
            // 8.
            TextWatcher inputWatcher = new InputWatcher(inviterInvitationText, invitationMessageEdit, 8);
            invitationMessageEdit.addTextChangedListener(inputWatcher);
            // The send listener receives the dialog view, stream, invited viewers and the note
            // field, so it reads the note at click time.
            sendButton.setOnClickListener(new ActionClickListener5(this, invitationView, inviteStream, invitedProfiles, invitationMessageEdit, 6));
        } else {
            sendActionLayout.setVisibility(View.GONE);
            recvActionLayout.setVisibility(View.VISIBLE);
            panelDialogTitleText.setText(AppUtils.getString(R.string.inv_invited_title));

            // Each receiver action gets its own DialogClickListener holding the same view, stream
            // and inviter. Only the mode differs: 4 for join, 0, 1 and 2 for the three reply
            // links, and 3 for edit. The listener variable is reused only as a temporary.
            View joinNowButton = invitationView.findViewById(R.id.broadcast_inv_action_join_now);
            DialogClickListener invitationRef = new DialogClickListener(this, invitationView, inviteStream, invitingProfile, 4);
            listener = invitationRef;
            joinNowButton.setOnClickListener(listener);

            TextView replySoonText = invitationView.findViewById(R.id.broadcast_inv_action_reply_soon);
            ViewHelper.underlineText(replySoonText);
            DialogClickListener invitationRef2 = new DialogClickListener(this, invitationView, inviteStream, invitingProfile, 0);
            listener = invitationRef2;
            replySoonText.setOnClickListener(listener);

            TextView replyLaterText = invitationView.findViewById(R.id.broadcast_inv_action_reply_later);
            ViewHelper.underlineText(replyLaterText);
            DialogClickListener invitationRef3 = new DialogClickListener(this, invitationView, inviteStream, invitingProfile, 1);
            listener = invitationRef3;
            replyLaterText.setOnClickListener(listener);

            TextView rejectText = invitationView.findViewById(R.id.broadcast_inv_action_reply_reject);
            ViewHelper.underlineText(rejectText);
            DialogClickListener invitationRef4 = new DialogClickListener(this, invitationView, inviteStream, invitingProfile, 2);
            listener = invitationRef4;
            rejectText.setOnClickListener(listener);

            // The settings control reuses the InvitationClickListener type with mode 0, bound to
            // the inviter.
            clickListener = new InvitationClickListener(this, invitingProfile, 0);
            invitationView.findViewById(R.id.broadcast_inv_action_reply_setting).setOnClickListener(clickListener);
            invitationView.findViewById(R.id.broadcast_inv_action_reply_edit).setOnClickListener(new DialogClickListener(this, invitationView, inviteStream, invitingProfile, 3));
        }

        // The dialog gets the outer inflated root, while all lookups above ran on the inner
        // invitation layout inside it.
        invitationDialogView.setView(invitationRoot);

        // If the activity is finishing, the views are built but no dialog is created or shown.
        if (!contactController.activity.isFinishing()) {
            Dialog dialog = invitationDialogView.create();
            // Taps outside the dialog do not cancel it, so it closes only through its own
            // controls.
            dialog.setCanceledOnTouchOutside(false);
            Drawable bgDrawable = contactController.activity.getDrawable(R.drawable.rounded_background_solidfume);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(bgDrawable);
            // The tag is set before show so that any listener firing afterwards can find and
            // dismiss the dialog.
            invitationView.setTag(dialog);
            dialog.show();
        }
    }

    /**
     * Fills an avatar, name and optional origin line for one person. The origin joins subtitle and
     * region with ", ". For example, "A" and "B" give "A, B", region alone gives "B", subtitle
     * alone gives "A", and neither gives a null text. originText may be null, but nameText may
     * not.
     */
    public static void bindPerson(Booking person, ImageViewObserver img, TextView nameText, TextView originText) {
        try {
            // A failed image load, including a current activity that is not a MainActivity, is
            // reported and the texts are still bound.
            ImageLoader imageLoader = (ImageLoader) ((MainActivity) CallbackTask.getInstance().currentActivity).services.imageLoader;
            imageLoader.loadImage(person, "smallImage=true", img, "circle");
        } catch (Exception exception) {
            CrashReporter reporter = CrashReporter.instance;
            reporter.reportSafely(exception, true);
        }

        ViewHelper.applyTextFix(nameText);
        nameText.setText(person.getName());

        if (originText != null) {
            String originString = null;
            if (!AppUtils.isNullOrEmpty(person.getSubtitle()))
                originString = person.getSubtitle();
            if (!AppUtils.isNullOrEmpty(person.getRegion())) {
                // The separator is added only when a subtitle is already present, so region-only
                // text has no leading comma.
                originString = !AppUtils.isNullOrEmpty(originString)
                        ? originString + ", "
                        : "";
                originString = ValueUtils.newBuilderWith(originString).append(person.getRegion()).toString();
            }
            originText.setText(originString);
        }
    }

    /**
     * Plays a one-shot animation over the given view. It adds a RelativeLayout at 90% of that
     * view's size, centred horizontally, as the last child so it draws above the other children.
     * For example, a 1000×2000 view gives a 900×1800 overlay. A view not yet laid out reports zero
     * size, which gives a zero-sized overlay.
     */
    public final void showAnimation(ViewGroup invitationView) {
        ContactListController contactController = this.host;

        try {
            RelativeLayout coordinatorLayout = new RelativeLayout(contactController.activity);
            int width = Math.round(invitationView.getWidth() * .9f);
            int height = Math.round(invitationView.getHeight() * .9f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            coordinatorLayout.setLayoutParams(layoutParams);
            invitationView.addView(coordinatorLayout);

            AnimationParams params = AnimationParams.createCentered();
            params.activity = contactController.activity;
            params.container = coordinatorLayout;
            params.source = "message.zip";
            params.minWidth = width;
            params.minHeight = height;
            params.speed = 1.2f;
            // A repeat count of 0 plays the animation once, at 1.2 times speed.
            params.repeatCount = 0;
            // The callback receives both the target and the overlay with mode 20, so it has what
            // it needs to act on them when the animation reports back.
            ResultCallback resultListener = new ResultCallback(invitationView, 20, coordinatorLayout);
            params.listener = resultListener;
            AnimationLoader.INSTANCE.createView(params);
        } catch (Exception exception) {
            CrashReporter reporter = CrashReporter.instance;
            reporter.reportSafely(exception, true);
        }
    }

    /**
     * Serialises a full invitation and sends it to the current broadcast. The message has this
     * order: inv_br for the stream, inv_pr for the sender, optional inv_va for the viewers in
     * inviterList, optional inv_nt for the note, then inv_ch for the chosen invitees, all inside
     * inv. The host activity must be a LiveVideoBroadcastActivity, and invitees must be non-null.
     */
    public static void sendInvitation(BroadcastInvitations broadcastInvitations, Participant inviteStream, Booking asProfile, List<Booking> inviterList, String invitationMessage) throws JSONException {
        ContactListController broadcastController = broadcastInvitations.host;
        BroadcastChatController chatController = ((LiveVideoBroadcastActivity) broadcastController.activity).broadcastController;
        EffectsHelper messageCache = broadcastController.getMessageCache();
        ArrayList<Booking> chosenList = broadcastInvitations.invitees;
        JSONObject inviteStreamJson = messageCache.profileToJson(inviteStream.getProfile());
        // JSONObject.put with a null value removes the key, so a stream without, for example, a
        // password or play URL simply omits that field.
        inviteStreamJson.put("id", inviteStream.getId());
        inviteStreamJson.put("profileid", inviteStream.getProfileId());
        inviteStreamJson.put("vcount", inviteStream.getViewCount());
        inviteStreamJson.put("lcount", inviteStream.getLikeCount());
        inviteStreamJson.put("dcount", inviteStream.getDislikeCount());
        inviteStreamJson.put("streamkey", inviteStream.getStreamKey());
        inviteStreamJson.put("privatestream", inviteStream.getPrivateStream());
        inviteStreamJson.put("password", inviteStream.getPassword());
        inviteStreamJson.put("protocol", inviteStream.getProtocol());
        inviteStreamJson.put("playurl", inviteStream.getPlayUrl());
        JSONObject inviterProfileJson = messageCache.profileToJson(asProfile);
        JSONArray viewerListJson = new JSONArray();
        // A null or empty list leaves the array empty, and the inv_va section is then left out
        // below.
        if (inviterList != null && !inviterList.isEmpty()) {
            for (Booking currentInviter : inviterList) {
                JSONObject inviterJson = messageCache.profileToJson(currentInviter);
                viewerListJson.put(inviterJson);
            }
        }

        JSONArray chosenListJson = new JSONArray();
        // Invitees are always written, so an empty selection still sends an empty inv_ch array.
        for (Booking chosenInvitee : chosenList) {
            JSONObject inviteeJson = messageCache.profileToJson(chosenInvitee);
            chosenListJson.put(inviteeJson);
        }

        StringBuilder messageBuilder = (new StringBuilder()).append("<inv><inv_br>").append(inviteStreamJson).append("</inv_br>").append("<inv_pr>").append(inviterProfileJson).append("</inv_pr>");

        if (viewerListJson.length() > 0)
            messageBuilder.append("<inv_va>").append(viewerListJson).append("</inv_va>");

        // The emptiness check runs before trimming, so a note of only spaces still adds an empty
        // inv_nt section.
        if (!AppUtils.isNullOrEmpty(invitationMessage)) {
            messageBuilder.append("<inv_nt>")
                    .append(invitationMessage.trim())
                    .append("</inv_nt>");
        }

        messageBuilder.append("<inv_ch>")
                .append(chosenListJson)
                .append("</inv_ch>")
                .append("</inv>");

        String newMessage = messageBuilder.toString();
        BroadcastMessageHandler requestManager = chatController.requestManager;
        // Sent as command 456, addressed to the broadcast currently shown by the request manager.
        requestManager.sendCommand(requestManager.broadcastView.broadcast.getBroadcastId(), newMessage, 456);
        ViewGroup animationTarget = broadcastController.activity.findViewById(R.id.broadcast_items_layout);
        broadcastInvitations.showAnimation(animationTarget);
        List<Booking> sentList = broadcastInvitations.sentInvitees;
        // Recorded only after sendCommand returns, so a JSONException above leaves sentInvitees
        // unchanged. invitees itself is not cleared.
        sentList.addAll(chosenList);
    }

    /**
     * Shows a small dialog for typing a free-text reply. The send button passes the field, the
     * given listener and the view to ActionClickListener2 with mode 25 and false. Cancel uses
     * DialogDismissListener with mode 10. The view's tag holds the dialog before it is shown, as
     * in showInvitation.
     */
    public static void showReplyDialog(BroadcastInvitations broadcastInvitations, MultiCallbackListener dialogClickListener) {
        ContactListController broadcastController;

        broadcastController = broadcastInvitations.host;
        AlertDialog.Builder builder = new AlertDialog.Builder(broadcastController.activity, R.style.RoundedDialog);
        ViewGroup parent = null;

        View messageInputView = broadcastController.activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_invitation_reply), null);
        AppCompatEditText messageInputEdit = messageInputView.findViewById(R.id.broadcast_inv_reply_edit);
        AppCompatButton sendButton = messageInputView.findViewById(R.id.broadcast_inv_reply_send);
        ActionClickListener2 clickListener = new ActionClickListener2(25, messageInputEdit, dialogClickListener, messageInputView, false);
        sendButton.setOnClickListener(clickListener);

        // The negative button gives a standard way to close the dialog without sending.
        builder.setNegativeButton(R.string.general_cancel, new DialogDismissListener(10));
        builder.setView(messageInputView);
        AlertDialog dialog = builder.create();
        // Tagged before show so the send listener, which holds messageInputView, can reach and
        // close this dialog.
        messageInputView.setTag(dialog);
        dialog.show();
    }
}
