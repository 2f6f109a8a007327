/*
 * Relays callbacks from many listener interfaces to the object held in target, which each method
 * casts to the type it needs. The int kind picks the branch where a method serves more than one
 * use: onDrawableReady, onColorSelected and the two-argument onComplete. Callers build an instance
 * with the target and kind that fit the listener slot they fill, so a mismatched pair fails at the
 * cast. Most bodies report exceptions to the crash reporter, but some casts run outside their try.
 * Static confetti dimensions are shared by all instances and loaded once by the RelativeLayout
 * constructor.
 */
package app.candy2;

import app.broadcast.game.MultiCallbackListener;
import app.broadcast.game.RankEntry;
import app.broadcast.game.ResultCallback;

import app.galrovex.GalroVexController;
import app.galrovex.GiftPagerAdapter;

import app.broadcast.EffectsHelper;

import app.call.ClickDispatcher;

import app.call2.SwipeMove;

import app.chat.request.ActionCallback;

import app.chat.image.DrawableCallback;
import app.base2.AsyncCallback;

import app.base2.ActivityStack;
import app.base2.PrefsManager;

import app.broadcast.invite.BroadcastInvitations;
import app.broadcast.invite.ContactListController;


import app.dialogs.NotificationHelper;

import app.effect.FrameSink;

import app.game.GameStateSync;
import app.game.CandyGameState;
import app.game.ResetFlagListener;
import app.game.ResetListener;

import app.story.ItemSelectListener;

import app.ui.ActionClickListener2;
import app.ui.BroadcastGameController;
import app.ui.GiftListCallback;
import app.ui.StickerManager;

import app.util.AppUtils;
import app.util.CrashReporter;

import chat.giphy.GifSelectListener;
import chat.giphy.MediaCallback;

import color.picker.ColorPickListener;

import drawing.DrawingController;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.giphy.sdk.core.network.response.MediaResponse;
import com.github.faucamp.simplertmp.RtmpHandler;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ExternalMediaCallback;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.Booking;
import com.mobile.eris.model.Invitation;
import com.mobile.eris.model.Profile;

import pl.droidsonroids.gif.GifImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * It implements nine listener interfaces, so one object type can be handed to many APIs, and which
 * methods make sense depends on the target it was given.
 */
public final class EventRelay implements ColorPickListener, ResetListener, ResultCallback, ActionCallback, ItemSelectListener, CompletionHandler, GifSelectListener, DrawableCallback, GiftListCallback {
    /**
     * These three values are shared by all instances and stay zero until the RelativeLayout
     * constructor first reads them from dimension resources.
     */
    public static int confettiSize;
    public static int slowVelocity;
    public static int normalVelocity;

    /**
     * This picks the branch in onDrawableReady, onColorSelected and onComplete(Object, Throwable).
     * The RelativeLayout constructor fixes it at 17.
     */
    public final int kind;
    /**
     * The object the callbacks act on. It stays null when the kind-only constructor is used.
     */
    public Object target;

    public EventRelay(int kind) {
        this.kind = kind;
    }

    public EventRelay(Object owner, int kind) {
        this.kind = kind;
        this.target = owner;
    }

    public EventRelay(RelativeLayout container) {
        this.kind = 17;

        // A zero confettiSize means the values are not loaded yet, so later instances skip the
        // resource lookup.
        if (confettiSize == 0) {
            Resources resources = container.getResources();
            confettiSize = resources.getDimensionPixelSize(R.dimen.default_confetti_size);
            slowVelocity = resources.getDimensionPixelOffset(R.dimen.default_velocity_slow);
            normalVelocity = resources.getDimensionPixelOffset(R.dimen.default_velocity_normal);
            resources.getDimensionPixelOffset(R.dimen.default_velocity_fast);
            resources.getDimensionPixelOffset(R.dimen.default_explosion_radius);
        }
    }

    @Override
    public void onGifSelected(Media media) {
        // The cast happens before the try, so a target that is not a GiftPagerAdapter throws to
        // the caller and is not reported.
        final GiftPagerAdapter adapter = (GiftPagerAdapter) target;

        try {
            // The fixed-height rendition's GIF URL is stored as a recent gift. The id this returns
            // is then loaded into the store view with true.
            String url = media.getImages().getFixedHeight().getGifUrl();
            String id = GiftPagerAdapter.addRecentGift(adapter, url);

            adapter.needsFocus = true;
            adapter.owner.pagerAdapter.owner.loadStoreGifts(id, true);

            // The dialog is dismissed only if one exists, and the keyboard is closed only if an
            // input view is attached.
            if (adapter.dialog != null) {
                adapter.dialog.dismiss();
            }

            if (adapter.loader.searchText != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) adapter.host.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(adapter.loader.searchText.getWindowToken(), 0);
            }
        }
        catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }

    /**
     * Draws the bitmap scaled into the rectangle on the Canvas target. A recycled bitmap is
     * skipped, because drawing one throws on Android.
     */
    public void drawTile(Bitmap ball, RectF center, Paint colour1) {
        if (!ball.isRecycled()) {
            ((Canvas) target).drawBitmap(ball, null, center, colour1);
        }
    }

    /**
     * Reads count bits from the byte array target, starting at bit offset, most significant bit
     * first, and packs them into the low end of the result. Example: offset 6 and count 4 read
     * bits 6 and 7 of byte 0, then bits 0 and 1 of byte 1. With a count of up to 8, the bits span
     * at most two bytes.
     */
    public int readBits(int offset, int count) {
        int res = 0;
        int byteOffset = offset / Byte.SIZE;
        int bitOffset = offset % Byte.SIZE;
        for (int i = 0; i < count; i++) {
            int tmpLoc = (bitOffset + i) % 8;
            // Bits that wrapped past the end of the first byte are read from the next byte
            int index = byteOffset + (tmpLoc < bitOffset ? 1 : 0);
            // The byte is sign-extended to int, but the shift is at most 7, so the extension never
            // reaches the masked lowest bit.
            res = (res << 1) | (((((byte[]) target)[index] >>> (7 - tmpLoc))) & 1);
        }
        return res;
    }

    @Override
    public void onDrawableReady(Drawable result) {
        // Kind 20 only sets FIT_XY on a GifImageView target, with no try. Every other kind
        // forwards the drawable to the image load callback.
        switch (kind) {
            default:
                try {
                    ((AsyncCallback) target).onSuccesfull(result);
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                break;
            case 20:
                ((GifImageView) target).setScaleType(ImageView.ScaleType.FIT_XY);
                break;
        }
    }

    /**
     * Kind 0 is the candy dialog's color button path and forwards the color. Any other kind treats
     * target as an ActionClickListener2 whose owner is a DrawingController.
     */
    @Override
    public void onColorSelected(int color) {

        switch (kind) {
            case 0:
                try {
                    ((MultiCallbackListener) target).onSuccesfull(color);
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                break;
            default:
                // These casts run before the try, so a wrong target type reaches the caller.
                ActionClickListener2 action = (ActionClickListener2) target;
                DrawingController controller = (DrawingController) action.owner;

                try {
                    // The canvas color is set first, then selectColor is called with the
                    // listener's primary view and secondary image.
                    controller.canvas.setColor(color);
                    controller.selectColor((View) action.primary,(ImageView) action.secondary);
                } catch (Exception exception) {
                    CrashReporter.instance.reportSafely(exception, true);
                }
                break;
        }
    }

    /**
     * Toggles a contact's selection, using the record's deleted flag as the selected marker, and
     * keeps invites.invitees in step. Selecting adds the record's booking unless it was already
     * sent an invite or 50 are chosen. Deselecting removes it.
     */
    @Override
    public void onItemSelected(ChatRecord record) {
        BroadcastInvitations invites = (BroadcastInvitations) target;
        Booking booking;
        Booking invited = null;
        ContactListController owner;

        try {
            // selected holds the state before the toggle. The flag is flipped at once, and the
            // refusal branches below set it back to false.
            boolean selected = record.isDeleted();
            record.setDeleted(!selected);

            // Bookings match by booking id, not by object identity.
            Long id = record.getStatus().getBookingId();
            booking = null;
            for (Booking referee : invites.invitees) {
                if (id.equals(referee.getBookingId())) {
                    booking = referee;
                    break;
                }
            }

            // Deselecting ends here, whether or not the booking was in the list.
            if (selected) {
                if (booking != null) {
                    invites.invitees.remove(record.getStatus());
                }
                return;
            }
            else if (booking == null) {
                id = record.getStatus().getBookingId();
                for (Booking referace : invites.sentInvitees) {
                    if (id.equals(referace.getBookingId())) {
                        invited = referace;
                        break;
                    }
                }
            }
            else {
                return;
            }
        }
        catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
            return;
        }

        owner = invites.host;

        try {
            // A booking that was already sent an invite clears the flag again and shows a message.
            // At 50 invitees nothing is added, and the flag is cleared again.
            if (invited != null) {
                String name = invited.getName();
                String message = AppUtils.formatMessage(R.string.inv_already_invited, name);
                owner.activity.showMsg(message);
                record.setDeleted(false);
            }
            else if (invites.invitees.size() >= 50) {
                String message = AppUtils.formatMessage(R.string.inv_maxlimit_invited, 50);
                owner.activity.showMsg(message);
                record.setDeleted(false);
            }
            else {
                invites.invitees.add(record.getStatus());
            }
        }
        catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }

    /**
     * Queues a join only when the top activity is a live broadcast. Otherwise the call does
     * nothing.
     */
    public void sendLiveInvite(ChatMessage2 invitation, String userId) {

        try {
            boolean broadcasting = ActivityStack.getTopActivity() instanceof LiveVideoBroadcastActivity;

            if (broadcasting) {
                ((ContactListController) target).getContactQueue().enqueueJoin(invitation, userId);
            }
        }
        catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }

    /**
     * Unlike sendLiveInvite, this queues the sent entry without checking the top activity.
     */
    public void notifyLiveInvite(ChatMessage2 invitation, String userId) {

        try {
            ((ContactListController) target).getContactQueue().enqueueSent(invitation, userId);
        }
        catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }

    @Override
    public void onNextEntry(RankEntry entry) {

        // The entry's account and extras are passed to the session renderer as the next level to
        // load.
        try {
            ((GameStateSync) target).session.renderer.loadLevel(entry.account, entry.extras);
        }
        catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }

    public void onRtmpDisconnected(String userId) {
        ((RtmpHandler) target).notifyRtmpDisconnected(userId);
    }

    /**
     * Does nothing unless the beautyStore preference is enabled. With notify set, it records the
     * invitation and posts a system notification. Otherwise it shows the invitation in the app,
     * unless the current activity is a live broadcast of the same booking type.
     */
    public void handleLiveInvitation(Context context, String invite, boolean notify) {
        ContactListController owner = (ContactListController) target;
        Invitation invitation;

        try {
            if (PrefsManager.getInstance().beautyStore.isEnabled()) {
                invitation = owner.getMessageCache().parseInvitation(invite);
                if (notify) {
                    // The pool is created with code 19 on first use and reused by later
                    // invitations.
                    if (owner.invitationPool == null) {
                        owner.invitationPool = new EffectsHelper(19);
                    }

                    owner.invitationPool.addRecentInvitation(invitation);

                    String message = AppUtils.formatMessage(R.string.inv_live_notification, invitation.getSender().getName(), invitation.getBooking().getName());
                    NotificationHelper.instance.sendNotification(context, invite, "TYPE_LIVE_INVITATION", null, invitation.getSender().getName(), invitation.getSender().getBookingId(), message);
                }
                else {

                    BaseActivity activity = owner.activity;
                    boolean broadcasting = activity instanceof LiveVideoBroadcastActivity;
                    boolean sameType = false;

                    if (broadcasting) {
                        LiveVideoBroadcastActivity broadcastActivity = (LiveVideoBroadcastActivity) activity;
                        String type = invitation.getBooking().getType();
                        String selfType = broadcastActivity.broadcastController.broadcast.getType();
                        // Example: a broadcast of type A that receives an invitation of type A
                        // shows nothing. Any other type, or an activity that is not a broadcast,
                        // shows it.
                        sameType = type.equals(selfType);
                    }

                    if (!sameType) {
                        owner.showNextInvitation(invitation, true);
                    }
                }
            }
        }
        catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }

    /**
     * A null sink is replaced by a new FrameSink, since ConcurrentLinkedDeque rejects null
     * elements.
     */
    public void addListener(FrameSink listener) {

        try {
            FrameSink producer = listener != null ? listener : new FrameSink();
            app.broadcast2.BroadcastController owner = (app.broadcast2.BroadcastController) target;
            ((ConcurrentLinkedDeque) owner.holder).add(producer);
        }
        catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }

    /**
     * Counts reset signals on the shared session. Only the call that brings readyCount to exactly
     * 2 clears the moves and queued cells and unlocks; a third call finds 3 and does nothing.
     */
    @Override
    public void onReset() {
        BroadcastGameController controller;

        try {
            controller = (BroadcastGameController) target;
            CandyGameState session = (CandyGameState) controller.helper;

            if (++session.readyCount == 2) {
                session.moves.clear();

                session.locked = false;

                session.queuedCells.clear();

                // busy is cleared only when no animation runs. The pending listener's board lock
                // is taken while session.lock is still held, so here the session lock always comes
                // first.
                synchronized (session.lock) {
                    
                    if (!session.animating) {
                        session.busy = false;

                        ResetFlagListener pending = session.resetListener;

                        if (pending != null) {
                            Object lock = pending.owner.board.lock;

                            synchronized (lock) {
                                pending.owner.board.animating = false;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }

    }

    @Override
    public void onComplete(Object result, Throwable exception) {
        ExternalMediaCallback media;
        List<Media> list;

        // Failure is detected only by a null result or null data; the exception argument is never
        // read. Kind 9 wraps a single Media in a one-element list.
        switch (kind) {
            default:
                // The default branch expects a list response and a MediaCallback target.
                ListMediaResponse response = (ListMediaResponse) result;
                MediaCallback callback = (MediaCallback) target;

                if (response == null || response.getData() == null) {
                    callback.onError();
                }
                else {
                    List<Media> animated = response.getData();
                    callback.onMediasLoaded(animated);
                }
                break;
            case 9:
                MediaResponse singleResponse = (MediaResponse) result;
                media = (ExternalMediaCallback) target;

                if (singleResponse == null || singleResponse.getData() == null) {
                    media.onError();
                }
                else {
                    Media single = singleResponse.getData();
                    list = new ArrayList<>();
                    list.add(single);
                    media.onMediasLoaded(list);
                }
                break;
        }

    }

    /**
     * Each call delivers one gift group, named by its first entry. The group goes into the
     * matching field, and when loadedCount reaches pendingLoads the views are built from all three
     * fields. Example: with pendingLoads 3, the third delivery builds the views. A group whose
     * name matches no key still counts. An empty array throws at gifts[0] and is reported without
     * being counted.
     */
    @Override
    public void onGiftsLoaded(Profile[] gifts) {
        GalroVexController controller;

        try {
            controller = (GalroVexController) target;

            // Storing and counting under controller.lock keeps deliveries on different threads
            // from both missing, or both reaching, the final count.
            synchronized (controller.lock) {
                String prefix = gifts[0].getName();
                if (StickerManager.STANDARD_GROUP_KEY.equals(prefix)) {
                    controller.defaultGifts = gifts;
                }
                else if (StickerManager.JSON_GROUP_KEY.equals(prefix)) {
                    controller.jsonGifts = gifts;
                }
                else if (StickerManager.SVGA_GROUP_KEY.equals(prefix)) {
                    controller.svgaGifts = gifts;
                }

                controller = (GalroVexController) target;
                if (++controller.loadedCount == controller.pendingLoads) {
                    controller.setupViews(controller.defaultGifts, controller.jsonGifts, controller.svgaGifts);
                }
            }
        }
        catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }

    @Override
    public void onComplete() {

        try {
            // The ClickDispatcher's owner is a view whose tag holds the dialog to close. This is
            // the same tag use that CandyClickHandler applies to its editor layout.
            ClickDispatcher owner = (ClickDispatcher) target;
            View view = (View) owner.owner;

            final AlertDialog dialog = (AlertDialog) view.getTag();
            dialog.dismiss();
        }
        catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }
}
