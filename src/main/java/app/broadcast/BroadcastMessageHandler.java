/*
 * Routes live broadcast chat traffic in both directions. Static helpers parse incoming payloads,
 * either pipe-delimited fields or tag-wrapped blocks, and push the results into the panel: its
 * chat adapter, its moderator strip and its top diamond sender strip. handlePrivateRequest reacts
 * to private broadcast request events according to the action code. Every send method joins its
 * fields into one string and passes it to sendCommand, which adds a fresh request id.
 * dispatchCommand then filters by account state and either sends through the current
 * MainActivity's chat service or asks that service to connect, handing over a callback. The static
 * panel helpers and the send methods read broadcastView, so only a handler built with the panel
 * constructor can serve them.
 */
package app.broadcast;

import animation.reaction.BroadcastEffects;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.ChatMessage2;

import app.base2.ActivityStack;
import app.base2.BaseItemAdapter;
import app.base2.SessionState;
import app.ui.DismissClickListener;
import app.call.ActionClickListener;
import app.storage.ImageLoader;
import app.effect.DispatchRunnable;
import app.util.AppGlobals.AppContainer;
import app.util.DateUtils;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;
import app.util.AppGlobals.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class BroadcastMessageHandler
{
    /**
     * Static, so all handler instances share it. It is keyed by broadcast id and holds Integer
     * status codes written by handlePrivateRequest: the parsed status on action 413, 3 on action
     * 415 and 4 on action 416.
     */
    public static final HashMap privateRequestStatuses = new HashMap();
    /**
     * Used by dispatchCommand to show the connecting snackbar when the chat service is offline.
     */
    public BaseActivity activity;
    /**
     * sendCurrentSetting overwrites this with the last value it sent. Until then it keeps its
     * initial value.
     */
    public int lastRequestCode = 452;
    public final Object lock = new Object();
    /**
     * Read by the static helpers, by action 414 and by every send method, which take the broadcast
     * owner's user id from it.
     */
    public BroadcastPanel broadcastView;
    /**
     * handlePrivateRequest needs this for action 413 and for the dialog on action 415. While it is
     * null, those parts are skipped.
     */
    public BroadcastListController privateController;

    /**
     * Leaves broadcastView null. Only paths that never read the panel can run on this handler,
     * such as handlePrivateRequest actions 413, 415 and 416.
     */
    public BroadcastMessageHandler(BaseActivity activity) {
        this.activity = activity;
    }

    public BroadcastMessageHandler(LiveVideoBroadcastActivity activity, BroadcastPanel broadcastView) {
        this.activity = activity;
        this.broadcastView = broadcastView;
    }

    /**
     * Leaves both activity and broadcastView null.
     */
    public BroadcastMessageHandler() {
    }

    /**
     * Removes, in place, every element whose sender id equals the message's sender id. Removal
     * goes through Iterator.remove, so the list can be changed during the walk. A null list does
     * nothing. Example: senders [5, 7, 5] with a message from 5 leave [7]. Elements are cast to
     * ChatMessage2 and compared with Long.equals, so ids match by value.
     */
    public static void removeMatchingViewers(ArrayList list, ChatMessage2 message) {
        if (list != null) {
            Iterator iterator = list.iterator();
            // The inner loop skips non-matching elements and returns once the iterator runs out.
            // The outer loop removes each match and then searches again.
            do {
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }
                } while (!((ChatMessage2) iterator.next()).getSenderId().equals(message.getSenderId()));
                iterator.remove();
            } while (true);
        }
    }

    /**
     * The handler argument is ignored. The call only delegates to removeMatchingViewers.
     */
    public static void verifyAndRemoveMatchingViewers(BroadcastMessageHandler handler, ArrayList list, ChatMessage2 message) {
        removeMatchingViewers(list, message);
    }

    /**
     * Returns the integer before the first pipe, or -1. Example: "12|abc" gives 12. "abc|12" gives
     * -1 because the first part is not numeric. "12" gives -1 because without a pipe nothing is
     * parsed.
     */
    public static int parseLeadingId(BroadcastMessageHandler handler, String s) {
        String[] parts;
        String first;
        if (s != null && s.contains("|") && (parts = s.split("\\|")).length > 0) {
            first = parts[0];
        } else {
            first = null;
        }
        if (first != null && UiUtils.isNumeric(first)) {
            return Integer.parseInt(first);
        } else {
            return -1;
        }
    }

    /**
     * Returns the text between the first and second pipe, or null. Example: "a|b|c" gives "b".
     * "a|" gives null, because String.split drops trailing empty strings and leaves one part.
     */
    public static String parseSecondPart(BroadcastMessageHandler handler, String s) {
        if (s != null && s.contains("|")) {
            String[] parts = s.split("\\|");
            if (1 < parts.length) {
                return parts[1];
            }
        }
        return null;
    }

    /**
     * Passes the raw payload, along with a title string and an empty-state string, to the panel's
     * people list. The viewer and lover variants below differ only in their string resources.
     */
    public static void showDiamondSendersError(BroadcastMessageHandler handler, String s) {
        handler.broadcastView.showPeopleList(R.string.broadcast_diamondsenders_title, R.string.broadcast_diamondsenders_notexist, s);
    }

    /**
     * Same as showDiamondSendersError, but with the lover title and empty-state strings.
     */
    public static void showLoverError(BroadcastMessageHandler handler, String s) {
        handler.broadcastView.showPeopleList(R.string.broadcast_lover_title, R.string.broadcast_lover_notexist, s);
    }

    // Payload format: profileId|parentProfileId|name[|partnerId]
    public static void applyModeratorUpdate(BroadcastMessageHandler handler, ChatMessage2 message, boolean madeModerator) {
        // Nothing here catches exceptions. A payload with fewer than three fields, or a
        // non-numeric id, throws to the caller. Example: "42||Ann" splits into ["42", "", "Ann"],
        // which gives profileId 42, a null parent because field two is empty, name Ann and no
        // partner.
        String[] parts = message.getPayload().split("\\|");
        Long profileId = Long.parseLong(parts[0]);
        boolean noParent = UiUtils.isEmpty(parts[1]);
        ChatMessage2 existing = null;
        Long parentProfileId;
        if (!noParent) {
            parentProfileId = Long.parseLong(parts[1]);
        } else {
            parentProfileId = null;
        }
        String name = parts[2];
        Long partnerId;
        // The partner id is optional. "42|7|Ann|" still yields a null partner, because split drops
        // the trailing empty field and leaves three parts.
        if (parts.length > 3 && !UiUtils.isEmpty(parts[3])) {
            partnerId = Long.parseLong(parts[3]);
        } else {
            partnerId = null;
        }
        message.setProfileId(profileId);
        message.setParentProfileId(parentProfileId);
        message.setPartnerId(partnerId);
        message.setName(name);
        BroadcastChatController chatController = handler.broadcastView;
        BaseItemAdapter chatAdapter = chatController.chatAdapter;
        // Scans from the end of the adapter backwards, so the most recent chat entry from this
        // profile wins. Entries that are null or not ChatMessage2 are skipped.
        if (chatAdapter != null && chatAdapter.getCount() > 0) {
            for (int i = chatAdapter.getCount() - 1; i >= 0; i--) {
                Object item = chatAdapter.items[i];
                if (item != null && item instanceof ChatMessage2) {
                    ChatMessage2 candidate = (ChatMessage2) item;
                    if (profileId.equals(candidate.getSenderId())) {
                        existing = candidate;
                        break;
                    }
                }
            }
        }
        // When an earlier entry exists, it takes the new ids and name so older rows agree with the
        // update. The notice copies that entry's profile details (city, badge, age, membership and
        // the rest), which the payload does not carry.
        if (existing != null)
        {
            existing.setProfileId(profileId);
            existing.setParentProfileId(parentProfileId);
            existing.setPartnerId(partnerId);
            existing.setName(name);
            message.setCity(existing.getCity());
            message.setCountryInfo(existing.getCountryInfo());
            message.setBadgeLabel(existing.getBadgeLabel());
            message.setAge(existing.getAge());
            message.setRegion(existing.getRegion());
            message.setFavorite(existing.isFavorite());
            message.setSex(existing.getSex());
            message.setCountry(existing.getCountry());
            message.setGender(existing.getGender());
            message.setMembership(existing.getMembership());
            message.setLastMessage(existing.getLastMessage());
        }
        // The flag only chooses which notice text is shown. Both cases add the message to the
        // chat.
        if (madeModerator)
        {
            message.setMessage(UiUtils.getString(R.string.broadcast_maked_moderator));
        } else
        {
            message.setMessage(UiUtils.getString(R.string.broadcast_removed_moderator));
        }
        // The message is marked updated before it is added, so the chat receives the completed
        // object.
        message.markUpdated();
        chatController.addMessage(message, true, false);
    }

    public static void showViewersError(BroadcastMessageHandler handler, String s) {
        handler.broadcastView.showPeopleList(R.string.broadcast_viewers_title, R.string.broadcast_viewers_notexist, s);
    }

    /**
     * Acts only when the <bmfav> tag holds exactly "true". It marks the message favorite and hands
     * it to a DispatchRunnable on a new thread. It also raises selfFavorited when the sender is
     * the signed-in account. A failure to start the thread is reported, and the self check still
     * runs.
     */
    public static void handleFavoriteUpdate(BroadcastMessageHandler handler, String s, ChatMessage2 message) {
        if (s != null) {
            String favorite = UiUtils.extractTag(s, "<bmfav>");
            if (!UiUtils.isEmpty(favorite) && "true".equals(favorite)) {
                BroadcastChatController chatController = handler.broadcastView;
                message.setFavorite(true);
                BroadcastEffects requestManager = chatController.messageSender;
                try {
                    Long requestId = message.getRequestId();
                    // Gives the message a unique request id before dispatch if it has none, so the
                    // background runnable always gets a non-null id. An existing id is kept.
                    if (requestId == null) {
                        requestId = DateUtils.generateUniqueId();
                        message.setRequestId(requestId);
                    }
                    new Thread(new DispatchRunnable(requestManager, message, 4)).start();
                } catch (Exception e) {
                    ErrorReporter.instance.report(e, true);
                }
                if (SessionState.DEFAULT.account.getBookingId().equals(message.getSenderId())) {
                    chatController.selfFavorited = true;
                }
            }
        }
    }

    /**
     * Rebuilds the chat from a <history> block. Each <action>…</action> becomes one ChatMessage2,
     * and the array replaces the adapter's items. Any parse error lands in the catch, so the whole
     * history is dropped and reported, and the chat keeps its old contents.
     */
    public static void handleHistory(BroadcastMessageHandler handler, String s) {
        if (s != null) {
            String history = UiUtils.extractTag(s, "<history>");
            if (!UiUtils.isEmpty(history)) {
                BroadcastChatController chatController = handler.broadcastView;
                if (history != null) {
                    try {
                        ArrayList list = new ArrayList();
                        int index = 0;
                        int end = 0;
                        while (true) {
                            // The search resumes at the previous closing tag. Example:
                            // "<action>A</action><action>B</action>" gives start 8 and end 9, so
                            // "A". The next start is 18+8=26 and the end is 27, so "B". After that
                            // indexOf returns -1 and the loop ends.
                            int start = history.indexOf("<action>", end);
                            if (start == -1) {
                                break;
                            }
                            // Skips the eight characters of "<action>" so the substring starts at
                            // the content.
                            start += 8;
                            end = history.indexOf("</action>", start);
                            // A block with no closing tag leaves end at -1. substring then throws,
                            // which aborts the whole history.
                            String action = history.substring(start, history.indexOf("</action>", end));
                            ChatMessage2 message = new ChatMessage2();
                            String id = UiUtils.extractTag(action, "<bhid>");
                            if (!UiUtils.isEmpty(id)) {
                                // The entry id is optional. Empty means the message keeps its
                                // default id.
                                message.setId(Long.parseLong(id));
                            }
                            // The profile id is required. A missing or non-numeric <bhpid> makes
                            // parseLong throw, which discards the entire history, not only this
                            // entry.
                            message.setProfileId(Long.parseLong(UiUtils.extractTag(action, "<bhpid>")));
                            message.setSex(UiUtils.extractTag(action, "<bhsex>"));
                            message.setName(UiUtils.extractTag(action, "<bhname>"));
                            String text = UiUtils.extractTag(action, "<bhmsg>");
                            if (text != null) {
                                message.setMessage(text.trim());
                            }
                            String parentProfileId = UiUtils.extractTag(action, "<bhppid>");
                            if (!UiUtils.isEmpty(parentProfileId)) {
                                message.setParentProfileId(Long.parseLong(parentProfileId));
                            }
                            String partnerId = UiUtils.extractTag(action, "<bhpaid>");
                            if (!UiUtils.isEmpty(partnerId)) {
                                message.setPartnerId(Long.parseLong(partnerId));
                            }
                            message.setGender(UiUtils.extractTag(action, "<bhgf>"));
                            message.setAge(UiUtils.extractTag(action, "<bhage>"));
                            message.setCity(UiUtils.extractTag(action, "<bhcity>"));
                            message.setCountryCode(UiUtils.extractTag(action, "<bhccode>"));
                            message.setCountryInfo(UiUtils.extractTag(action, "<bhcoi>"));
                            message.setMembership(UiUtils.extractTag(action, "<bhmship>"));
                            // As with the live favorite update, only the exact string "true" marks
                            // the entry favorite.
                            String favorite = UiUtils.extractTag(action, "<bmhfav>");
                            if (!UiUtils.isEmpty(favorite) && "true".equals(favorite)) {
                                message.setFavorite(true);
                            }
                            message.setBadgeLabel(UiUtils.extractTag(action, "<bhbla>"));
                            list.add(message);
                        }
                        // An empty history leaves the adapter untouched. When the adapter is null,
                        // the parsed messages are dropped.
                        if (list.size() > 0) {
                            ChatMessage2[] messages = new ChatMessage2[list.size()];
                            Iterator iterator = list.iterator();
                            while (iterator.hasNext()) {
                                messages[index] = (ChatMessage2) iterator.next();
                                index++;
                            }
                            BaseItemAdapter chatAdapter = chatController.chatAdapter;
                            if (chatAdapter != null) {
                                // Replaces the items array wholesale, in server order, rather than
                                // appending to what is already shown.
                                chatAdapter.items = messages;
                                chatController.refreshChat(true);
                            }
                        }
                    } catch (Exception e) {
                        ErrorReporter.instance.report(e, true);
                    }
                }
            }
        }
    }

    /**
     * Parses the <bmdl> list and stores it on the panel's broadcast. It then fills up to three
     * fixed moderator slots and refreshes the chat. One or two moderators hide the unused slots.
     * With three, every slot is bound. With more than three, no slot branch runs, but the strip is
     * still made visible. An empty parsed list hides the strip.
     */
    public static void updateModeratorList(BroadcastMessageHandler handler, String s) {
        if (s != null) {
            String moderators = UiUtils.extractTag(s, "<bmdl>");
            if (!UiUtils.isEmpty(moderators)) {
                BroadcastPanel panel = handler.broadcastView;
                try {
                    if (!UiUtils.isEmpty(moderators)) {
                        ArrayList list = BroadcastAnnouncement.parseViewers(moderators);
                        panel.broadcast.setModerators(list);
                        LinearLayout layout = (LinearLayout) panel.activity.findViewById(R.id.broadcast_moderator_list);
                        // A fresh transition on every call, with DISAPPEARING disabled. Slots set
                        // to GONE vanish at once, while appearing and layout changes still
                        // animate.
                        LayoutTransition transition = new LayoutTransition();
                        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
                        layout.setLayoutTransition(transition);
                        if (!CollectionUtils.isEmpty(list)) {
                            View person1 = panel.activity.findViewById(R.id.broadcast_moderator_person1);
                            View person2 = panel.activity.findViewById(R.id.broadcast_moderator_person2);
                            View person3 = panel.activity.findViewById(R.id.broadcast_moderator_person3);
                            ImageView image1 = (ImageView) panel.activity.findViewById(R.id.broadcast_moderator_image1);
                            ImageView image2 = (ImageView) panel.activity.findViewById(R.id.broadcast_moderator_image2);
                            ImageView image3 = (ImageView) panel.activity.findViewById(R.id.broadcast_moderator_image3);
                            if (list.size() == 1) {
                                panel.bindModeratorView((ChatMessage2) list.get(0), person1, image1);
                                person2.setVisibility(View.GONE);
                                person3.setVisibility(View.GONE);
                            }
                            if (list.size() == 2) {
                                panel.bindModeratorView((ChatMessage2) list.get(0), person1, image1);
                                panel.bindModeratorView((ChatMessage2) list.get(1), person2, image2);
                                person3.setVisibility(View.GONE);
                            }
                            if (list.size() == 3) {
                                panel.bindModeratorView((ChatMessage2) list.get(0), person1, image1);
                                panel.bindModeratorView((ChatMessage2) list.get(1), person2, image2);
                                panel.bindModeratorView((ChatMessage2) list.get(2), person3, image3);
                            }
                            if (layout.getVisibility() == View.GONE) {
                                layout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            layout.setVisibility(View.GONE);
                        }
                        // Runs on every non-empty payload, including the empty-list case, so the
                        // chat reflects the new moderator set.
                        panel.refreshChat(false);
                    }
                } catch (Exception e) {
                    ErrorReporter.instance.report(e, true);
                }
            }
        }
    }

    /**
     * Parses the <bdsl> list into panel.topDiamondSenders and binds up to three fixed slots. Each
     * slot gets a rank counted separately for senders whose sex is "M" and for everyone else, in
     * list order from 0. Example: sexes [M, F, M] give ranks 0, 0, 1, and [F, F, M] give 0, 1, 0.
     */
    public static void updateTopDiamondSenders(BroadcastMessageHandler handler, String s) {
        if (s != null) {
            String senders = UiUtils.extractTag(s, "<bdsl>");
            if (!UiUtils.isEmpty(senders)) {
                BroadcastPanel panel = handler.broadcastView;
                try {
                    if (!UiUtils.isEmpty(senders)) {
                        panel.topDiamondSenders = BroadcastAnnouncement.parseViewers(senders);
                        LinearLayout layout = (LinearLayout) panel.activity.findViewById(R.id.broadcast_topdiamondsender_list);
                        LayoutTransition transition = new LayoutTransition();
                        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
                        layout.setLayoutTransition(transition);
                        // An empty list hides the strip and returns early. The visibility step at
                        // the end is skipped.
                        if (CollectionUtils.isEmpty(panel.topDiamondSenders)) {
                            layout.setVisibility(View.GONE);
                            return;
                        }
                        View person1 = panel.activity.findViewById(R.id.broadcast_topdiamondsender_person1);
                        View person2 = panel.activity.findViewById(R.id.broadcast_topdiamondsender_person2);
                        View person3 = panel.activity.findViewById(R.id.broadcast_topdiamondsender_person3);
                        ImageView image1 = (ImageView) panel.activity.findViewById(R.id.broadcast_topdiamondsender_image1);
                        ImageView image2 = (ImageView) panel.activity.findViewById(R.id.broadcast_topdiamondsender_image2);
                        ImageView image3 = (ImageView) panel.activity.findViewById(R.id.broadcast_topdiamondsender_image3);
                        TextView text1 = (TextView) panel.activity.findViewById(R.id.broadcast_topdiamondsender_text1);
                        TextView text2 = (TextView) panel.activity.findViewById(R.id.broadcast_topdiamondsender_text2);
                        TextView text3 = (TextView) panel.activity.findViewById(R.id.broadcast_topdiamondsender_text3);
                        // separate rank counters for "M" entries and all others
                        int maleRank;
                        int otherRank;
                        // A lone sender is always bound with rank 0, whatever its sex. The
                        // counters set here are read only by the two- and three-entry branches,
                        // which do not run for a single entry.
                        if (panel.topDiamondSenders.size() == 1) {
                            ChatMessage2 first = (ChatMessage2) panel.topDiamondSenders.get(0);
                            maleRank = "M".equals(first.getSex()) ? 1 : 0;
                            otherRank = maleRank ^ 1;
                            panel.bindTopDiamondSender(first, person1, image1, text1, 0);
                            person2.setVisibility(View.GONE);
                            person3.setVisibility(View.GONE);
                        } else {
                            // With two or three entries, both group counters start at zero.
                            maleRank = 0;
                            otherRank = 0;
                        }
                        // Each entry takes its group's current counter and then advances it, so a
                        // second sender of the same group gets 1.
                        if (panel.topDiamondSenders.size() == 2) {
                            ChatMessage2 first = (ChatMessage2) panel.topDiamondSenders.get(0);
                            int firstRank;
                            if ("M".equals(first.getSex())) {
                                firstRank = maleRank;
                                maleRank++;
                            } else {
                                firstRank = otherRank;
                                otherRank++;
                            }
                            panel.bindTopDiamondSender(first, person1, image1, text1, firstRank);
                            ChatMessage2 second = (ChatMessage2) panel.topDiamondSenders.get(1);
                            int secondRank;
                            if ("M".equals(second.getSex())) {
                                secondRank = maleRank;
                                maleRank++;
                            } else {
                                secondRank = otherRank;
                                otherRank++;
                            }
                            panel.bindTopDiamondSender(second, person2, image2, text2, secondRank);
                            person3.setVisibility(View.GONE);
                        }
                        if (panel.topDiamondSenders.size() == 3) {
                            ChatMessage2 first = (ChatMessage2) panel.topDiamondSenders.get(0);
                            int firstRank;
                            if ("M".equals(first.getSex())) {
                                firstRank = maleRank;
                                maleRank++;
                            } else {
                                firstRank = otherRank;
                                otherRank++;
                            }
                            panel.bindTopDiamondSender(first, person1, image1, text1, firstRank);
                            ChatMessage2 second = (ChatMessage2) panel.topDiamondSenders.get(1);
                            int secondRank;
                            if ("M".equals(second.getSex())) {
                                secondRank = maleRank;
                                maleRank++;
                            } else {
                                secondRank = otherRank;
                                otherRank++;
                            }
                            panel.bindTopDiamondSender(second, person2, image2, text2, secondRank);
                            // The third entry is the last one. It reads its group's counter
                            // without advancing it. Example: [M, M, M] yields 0, 1, 2.
                            panel.bindTopDiamondSender((ChatMessage2) panel.topDiamondSenders.get(2), person3, image3, text3,
                                    "M".equals(((ChatMessage2) panel.topDiamondSenders.get(2)).getSex()) ? maleRank : otherRank);
                        }
                        // With more than three senders no slot branch runs, and the strip is only
                        // made visible.
                        if (layout.getVisibility() == View.GONE) {
                            layout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter.instance.report(e, true);
                }
            }
        }
    }

    // Status codes: 1 none, 2 requested, 3 approved, 4 rejected
    public final void handlePrivateRequest(String type, Long senderId, Long broadcastId, String name, String status, String extra, int action) {
        // Actions are tested in separate branches, and each one matches a single value. 413 shows
        // the requester the outcome. 414 queues a request for the host. 415 announces an approval.
        // 416 announces a rejection. Any other action does nothing. topActivity is read only by
        // 415 and 416, and by 414's check that a live broadcast screen is on top.
        BaseActivity topActivity = ActivityStack.getTopActivity();
        BroadcastListController listController = this.privateController;
        HashMap statuses = privateRequestStatuses;
        // A non-numeric status skips the whole branch, including the status map update.
        if (listController != null && action == 413 && UiUtils.isNumeric(status)) {
            int parsedStatus = Integer.parseInt(status);
            if (UiUtils.isNumeric(status)) {
                BroadcastListController controller = this.privateController;
                try {
                    String ownerName;
                    Participant broadcast = controller.currentBroadcast;
                    if (broadcast != null && broadcast.getUser() != null) {
                        ownerName = controller.currentBroadcast.getUser().getName();
                    } else {
                        ownerName = "";
                    }
                    BaseActivity controllerActivity = controller.activity;
                    // Status 3 joins the broadcast directly. Every other value rebuilds the
                    // private-broadcast dialog.
                    if (parsedStatus == 3) {
                        controllerActivity.showSnackBar(UiUtils.getString(R.string.broadcast_private_approved_info, ownerName));
                        controller.joinBroadcast(broadcastId);
                    } else {
                        // Dismisses any dialog still showing, so a new one never stacks on an old
                        // one. The field is replaced once the new dialog is built.
                        Dialog dialog = controller.dialog;
                        if (dialog != null && dialog.isShowing()) {
                            controller.dialog.dismiss();
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(controllerActivity, R.style.RoundedDialog);
                        LayoutInflater layoutInflater = controllerActivity.getLayoutInflater();
                        Activity hostActivity = controllerActivity;
                        View view = layoutInflater.inflate(R.layout.broadcast_private_view, null);
                        ImageView personImage = (ImageView) view.findViewById(R.id.broadcast_private_person_image);
                        ImageLoader imageLoader = (ImageLoader) MainActivity.services.imageLoader;
                        // Loads the broadcast owner's profile picture into a circle-shaped image.
                        // Tapping it triggers an ActionClickListener with code 9.
                        imageLoader.loadProfileImage(controller.currentBroadcast.getUser(), "mobileApp=true", personImage, "circle");
                        personImage.setOnClickListener(new ActionClickListener(controller, 9));
                        TextView infoView = (TextView) view.findViewById(R.id.broadcast_private_info);
                        ((TextView) view.findViewById(R.id.broadcast_private_popuptitle))
                                .setText(UiUtils.getString(R.string.broadcast_private_popuptitle, ownerName));
                        TextView passwordView = (TextView) view.findViewById(R.id.broadcast_private_joinwith_password);
                        View passwordWrapper = view.findViewById(R.id.broadcast_private_joinwith_password_wrapper);
                        Button button = (Button) view.findViewById(R.id.broadcast_private_request_btn);
                        button.setText(UiUtils.getString(R.string.broadcast_private_sendrequest));
                        infoView.setVisibility(View.VISIBLE);
                        // Status 4 and status 2 each show their own info text and switch the
                        // button to "resend". Status 1 hides the info line. Any other value keeps
                        // the info visible, with the layout's own text and the "send request"
                        // label.
                        if (parsedStatus == 4) {
                            infoView.setText(UiUtils.getString(R.string.broadcast_private_rejected_info, ownerName));
                            button.setText(UiUtils.getString(R.string.broadcast_private_resendrequest));
                        } else if (parsedStatus == 2) {
                            infoView.setText(UiUtils.getString(R.string.broadcast_private_onrequested_info, ownerName));
                            button.setText(UiUtils.getString(R.string.broadcast_private_resendrequest));
                        } else if (parsedStatus == 1) {
                            infoView.setText("");
                            infoView.setVisibility(View.GONE);
                        }
                        builder.setView(view);
                        controller.dialog = builder.create();
                        Participant current = controller.currentBroadcast;
                        // The password link appears only when the broadcast has a non-empty join
                        // password. The two PrivateRequestClickListener instances differ only in
                        // their last argument: 0 for the link and 1 for the request button.
                        if (current != null && !UiUtils.isEmpty(current.getJoinPassword())) {
                            passwordWrapper.setOnClickListener(new PrivateRequestClickListener(controller, broadcastId, 0));
                            passwordView.setText(Html.fromHtml("<u>"
                                    + UiUtils.getString(R.string.broadcast_private_joinlinkpassword) + "</u>"));
                            passwordWrapper.setVisibility(View.VISIBLE);
                        } else {
                            passwordWrapper.setVisibility(View.GONE);
                        }
                        // Showing a dialog over a finishing activity would fail with a bad window
                        // token, so it is skipped. The dialog stays stored on the controller.
                        if (!hostActivity.isFinishing()) {
                            controller.dialog.show();
                        }
                        button.setOnClickListener(new PrivateRequestClickListener(controller, broadcastId, 1));
                    }
                } catch (Exception e) {
                    ErrorReporter.instance.report(e, true);
                }
            }
            // Recorded after the try block, so the status is stored even when building the dialog
            // threw.
            statuses.put(broadcastId, parsedStatus);
        }
        BroadcastChatController chatController;
        Booking user = null;
        // A host-side request is queued only while a live broadcast screen is on top and the panel
        // exists. Earlier requests from the same sender are removed first, so each sender appears
        // once, at the end. Example: requests from 5, then 7, then 5 again give [7, 5].
        if (action == 414 && (chatController = broadcastView) != null && topActivity instanceof LiveVideoBroadcastActivity) {
            ChatMessage2 message = UiUtils.createMessage(type, senderId, broadcastId, extra, name, status);
            removeMatchingViewers(chatController.privateRequests, message);
            chatController.privateRequests.add(message);
            chatController.updatePrivateRequestCount();
        }
        // The snackbar and the status 3 entry always happen. The confirmation dialog is built only
        // when a list controller is attached.
        if (action == 415) {
            topActivity.showSnackBar(UiUtils.getString(R.string.broadcast_private_approved_info, name));
            statuses.put(broadcastId, 3);
            if (this.privateController != null) {
                ChatMessage2 message = UiUtils.createMessage(type, senderId, broadcastId, extra, name, status);
                BroadcastListController controller = this.privateController;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(topActivity, R.style.RoundedDialog);
                    View viewFromLayout = topActivity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_private_result_view),
                            null);
                    ((TextView) viewFromLayout.findViewById(R.id.broadcast_private_result_info))
                            .setText(UiUtils.getString(R.string.broadcast_private_approved_openstream_info, message.getName()));
                    View confirmYes = viewFromLayout.findViewById(R.id.broadcast_private_confirm_yes);
                    TextView confirmNo = (TextView) viewFromLayout.findViewById(R.id.broadcast_private_confirm_no);
                    ViewUtils.styleTextButton(confirmNo);
                    // "Yes" is handled by a ConfirmClickListener and "no" by a
                    // DismissClickListener. Both receive the inflated view, which later carries
                    // the dialog as its tag.
                    confirmYes.setOnClickListener(new ConfirmClickListener(this, viewFromLayout, controller, message, 2));
                    confirmNo.setOnClickListener(new DismissClickListener(viewFromLayout, 2));
                    ImageView personImage = (ImageView) viewFromLayout.findViewById(R.id.broadcast_private_person_image);
                    Long messageSenderId = message.getSenderId();
                    BaseItemAdapter adapter = controller.adapter;
                    Participant item = null;
                    // Looks for the first listed Participant whose owner id equals the sender, so
                    // its user record can be reused.
                    if (adapter != null && adapter.getCount() > 0) {
                        for (int i = 0; i < controller.adapter.getCount(); i++) {
                            if (controller.adapter.getItem(i) instanceof Participant) {
                                Participant candidate = (Participant) controller.adapter.getItem(i);
                                if (messageSenderId.equals(candidate.getOwnerId())) {
                                    item = candidate;
                                    break;
                                }
                            }
                        }
                    }
                    if (item != null) {
                        user = item.getUser();
                    }
                    // With no listed match, the user record is built from the message itself.
                    if (user == null) {
                        user = BroadcastPanel.convertToStreamInfo(message);
                    }
                    // Without a booking id, the image is hidden. With one, tapping starts playback
                    // only when a listed participant was found.
                    if (user.getBookingId() != null) {
                        ((ImageLoader) MainActivity.services.imageLoader).loadProfileImage(user, "mobileApp=true", personImage, "circle");
                        final Participant listed = item;
                        personImage.setOnClickListener(v -> { if (listed != null) controller.startPlayback(listed); });
                    } else {
                        personImage.setVisibility(View.GONE);
                    }
                    builder.setView(viewFromLayout);
                    if (!topActivity.isFinishing()) {
                        Dialog dialog = builder.create();
                        // Outside taps cannot dismiss the dialog, so the user has to answer yes or
                        // no.
                        dialog.setCanceledOnTouchOutside(false);
                        viewFromLayout.setTag(dialog);
                        dialog.show();
                    }
                } catch (Throwable e) {
                    ErrorReporter.instance.report(e, true);
                }
            }
        }
        // Rejection only informs the user and records status 4. No dialog is built.
        if (action == 416) {
            topActivity.showSnackBar(UiUtils.getString(R.string.broadcast_private_rejected_info, name));
            statuses.put(broadcastId, 4);
        }
    }

    /**
     * Sends the raw string to the broadcast owner as command 443.
     */
    public final void sendStatusRequest(String s) {
        sendCommand(broadcastView.broadcast.getUserId(), s, 443);
    }

    public final void sendModeratorChange(Long targetId, boolean makeModerator, String s, long l, String s1) {
        // Payload is makeModerator|ownerUserId|l|s, with |s1 appended only when s1 is non-null.
        // Example: true, owner 10, l 42, s "Ann", no s1 gives "true|10|42|Ann". Unlike most send
        // methods, it goes to targetId, not the owner.
        sendCommand(targetId, (new StringBuilder()).append(String.valueOf(makeModerator)).append("|").append(String.valueOf(broadcastView.broadcast.getUserId())).append("|").append(l).append("|").append(s).append(s1 != null ? "|".concat(s1) : "").toString(), 409);
    }

    public final void sendPresenceUpdate(Long roomId, Long hostId, Long profileId, String statusCode) {
        Long userId = broadcastView.broadcast.getUserId();
        // Payload is roomId|hostId|statusCode|profileId. String concatenation writes any null id
        // as the text "null".
        sendCommand(userId, roomId + "|" + hostId + "|" + statusCode + "|" + profileId, 420);
    }

    public final void sendTextMessage(Long targetId, String s, String s1) {
        // Payload is targetId|s|s1, sent to the owner. A null value appears as "null".
        sendCommand(broadcastView.broadcast.getUserId(), (new StringBuilder()).append(targetId).append("|").append(s).append("|").append(s1).toString(), 418);
    }

    public final void sendPrivateJoin(String s) {
        // Sends the raw string to the broadcast owner as command 442.
        sendCommand(broadcastView.broadcast.getUserId(), s, 442);
    }

    public final void sendViewerAction(Long firstId, Long secondId, long l, String s) {
        // Payload is firstId|secondId|s|l. The number goes last.
        sendCommand(broadcastView.broadcast.getUserId(), (new StringBuilder()).append(firstId).append("|").append(secondId).append("|").append(s).append("|").append(String.valueOf(l)).toString(), 426);
    }

    public final void sendRoomEvent(Long firstId, Long secondId, Long roomId, String s) {
        // Payload is firstId|secondId|s|roomId. The room id goes last, the same layout as
        // sendViewerAction.
        sendCommand(broadcastView.broadcast.getUserId(), (new StringBuilder()).append(firstId).append("|").append(secondId).append("|").append(s).append("|").append(roomId).toString(), 421);
    }

    public final void sendGiftCount(Long targetId, Long receiverId, String s, int i, int j, String s1) {
        // Builds "2|s|<gcnt>i</gcnt>", then s1 if present, then <rcvid> only when a receiver is
        // given, then <gtype>j</gtype>. Example: s "rose", i 3, no s1, receiver 9, j 1 gives
        // "2|rose|<gcnt>3</gcnt><rcvid>9</rcvid><gtype>1</gtype>".
        s = (new StringBuilder()).append("2|").append(s).append("|<gcnt>").append(i).append("</gcnt>").append(s1 != null ? s1 : "").append(receiverId == null ? "" : (new StringBuilder()).append("<rcvid>").append(receiverId).append("</rcvid>").toString()).append("<gtype>").append(j).append("</gtype>").toString();
        sendCommand(targetId, s, 404);
    }

    public final void sendCurrentSetting(int i) {
        // Remembers the value before sending, so lastRequestCode is updated even if the send fails
        // or is deferred.
        lastRequestCode = i;
        sendCommand(broadcastView.broadcast.getUserId(), String.valueOf(i), 430);
    }

    public final void sendChatMessage(String s) {
        // Sends the raw text to the owner as command 401. In the "L" account state,
        // dispatchCommand swaps this text out.
        sendCommand(broadcastView.broadcast.getUserId(), s, 401);
    }

    public final void sendNotice(String s) {
        // Sends the raw text to the owner as command 446.
        sendCommand(broadcastView.broadcast.getUserId(), s, 446);
    }

    /**
     * Each call gets a new unique request id. Errors are reported, and dispatchCommand's result is
     * discarded, so callers cannot tell a sent command from a deferred or refused one.
     */
    public final void sendCommand(Long targetId, String s, int i) {
        try {
            dispatchCommand(DateUtils.generateUniqueId(), targetId, s, i);
            return;
        }
        catch (Exception exception) {
            ErrorReporter.instance.report(exception, true);
        }
    }

    /**
     * Returns true only when the message went out immediately. It returns false when the command
     * was refused, when sending was deferred to a reconnect, or when any exception was reported.
     */
    public final boolean dispatchCommand(Long requestId, Long targetId, String content, int command) {
        try {
            SessionState state = SessionState.DEFAULT;
            Booking booking = state.account;
            // in the "L" state only these commands are allowed through
            if (booking != null && "L".equals(booking.getState())) {
                // Example: with the account state "L", command 430 returns false and is never sent
                // or queued.
                if (command != 401 && command != 402 && command != 432 && command != 465 && command != 417) {
                    return false;
                }
                if (command == 401 || command == 402) {
                    // The caller's text is replaced by state-bookingId-targetId. Example: booking
                    // 77 and target 10 give "L-77-10".
                    content = state.account.getState() + "-" + state.account.getBookingId() + "-" + targetId;
                }
            }
            String s = content;
            // Relies on the current activity being a MainActivity. Any other activity makes the
            // cast throw, which is reported and ends in false.
            if (((MainActivity) AppContainer.getInstance().currentActivity).getChatService().isConnected()) {
                ((MainActivity) AppContainer.getInstance().currentActivity).getChatService().sendMessage(targetId, s, String.valueOf(command), "", requestId, null, 400);
                return true;
            }
            // While offline, the user sees a connecting notice. connect receives a FaceCallback
            // that carries the target, content, command and request id of this send. The method
            // still returns false.
            activity.showSnackBar(UiUtils.getString(R.string.broadcast_server_connecting));
            ((MainActivity) AppContainer.getInstance().currentActivity).getChatService().connect(new FaceCallback(this, targetId, s, command, requestId));
            return false;
        } catch (Exception e) {
            ErrorReporter.instance.report(e, true);
        }
        return false;
    }
}
