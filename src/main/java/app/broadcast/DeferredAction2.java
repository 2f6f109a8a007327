/*
 * Runnable whose action is chosen by kind, with target, payload and flag cast to different types
 * in each case. Kind 0 slides a payout strip across the battle container; kinds 1 and 3 send a
 * status request unless a full-screen video dialog is showing or video sharing is on; kind 2
 * starts, restarts or stops an announcement's pulsator and then fires an optional callback; any
 * other kind updates a conference participant's ripple and highlight. Each case catches and
 * reports its own exceptions.
 */
package app.broadcast;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import app.call.ActionDispatcher;
import app.base2.AsyncCallback;
import app.broadcast.conference.ConferenceGridController;
import app.broadcast.conference.ConferenceManager;
import app.broadcast.conference.ParticipantView;
import app.ui.DismissAnimationListener;
import app.util.CrashReporter;
import com.mobile.eris.custom.CirclePulsator;

public final class DeferredAction2 implements Runnable {
    /**
     * Selects the branch in run; if the objects passed in do not match the types that kind
     * expects, the cast throws and the case reports it.
     */
    public final int kind;
    public final Object target;
    public final Object payload;
    public final boolean flag;

    public DeferredAction2(Object target, int kind, Object payload, boolean arg2) {
        this.kind = kind;
        this.target = target;
        this.flag = arg2;
        this.payload = payload;
    }

    /**
     * Shortcut for kind 0: the battle view is the target and the strip layout the payload.
     */
    public DeferredAction2(BroadcastBattleView view, LinearLayout view2, boolean arg3) {
        this.kind = 0;
        this.target = view;
        this.payload = view2;
        this.flag = arg3;
    }

    @Override
    public final void run() {
        Object payload;
        boolean arg;
        Object target;
        switch (this.kind) {
            case 0:
                payload = this.payload;
                arg = this.flag;
                target = this.target;
                boolean arg3 = arg;
                LinearLayout payout = (LinearLayout) payload;
                BroadcastBattleView view = (BroadcastBattleView) target;
                try {
                    payout.setVisibility(View.VISIBLE);
                    // The strip's top is placed so its bottom sits at 4/5 of the container height;
                    // e.g. a 1000 px container and an 80 px strip give y = 720.
                    int yPos = view.battleContainer.getMeasuredHeight() * 4 / 5 - payout.getMeasuredHeight();
                    int mWidth = view.battleContainer.getMeasuredWidth();
                    int nWidth = payout.getMeasuredWidth();
                    int targetX;
                    // flag true moves right to left, from the container's right edge (x =
                    // container width) to fully off the left (x = -strip width); false reverses
                    // this, reusing mWidth as the start.
                    if (arg3) {
                        targetX = -nWidth;
                    } else {
                        targetX = mWidth;
                        mWidth = -nWidth;
                    }
                    payout.setY(((float) yPos));
                    payout.setX(((float) mWidth));
                    // Only the end value is given, so the animator starts from the x set just
                    // above.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(payout, "x", new float[]{((float) targetX)});
                    animator.setDuration(3000);
                    animator.addListener(new DismissAnimationListener(this,5));
                    animator.start();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 1:
                String state = (String) this.payload;
                boolean arg4 = this.flag;
                BroadcastChatAdapter adapter = (BroadcastChatAdapter) this.target;
                try {
                    // Without the flag the request is skipped while the adapter's video dialog is
                    // showing; with it the request is always sent.
                    if (!arg4) {
                        Dialog fullScreenDialog = adapter.videoDialog;
                        if (fullScreenDialog == null || !fullScreenDialog.isShowing()) {
                            adapter.activity.broadcastController.requestManager.sendStatusRequest(state);
                        }
                    } else {
                        adapter.activity.broadcastController.requestManager.sendStatusRequest(state);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 2:
                target = this.target;
                payload = this.payload;
                arg = this.flag;
                BroadcastAnnouncement announcement = (BroadcastAnnouncement) target;
                try {
                    // flag false starts the pulsator, or restarts it if it is already running;
                    // true stops it.
                    if (!arg) {
                        if (!((CirclePulsator) announcement.extra).isRunning()) {
                            ((CirclePulsator) announcement.extra).start();
                        } else {
                            ((CirclePulsator) announcement.extra).restart();
                        }
                    } else {
                        ((CirclePulsator) announcement.extra).stop();
                    }
                    // The callback is optional here; a null payload just skips it.
                    AsyncCallback callback = (AsyncCallback) payload;
                    if (callback != null) {
                        callback.onSuccesfull();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 3:
                String state2 = (String) this.payload;
                boolean arg4_2 = this.flag;
                BroadcastSharingController sharingController = (BroadcastSharingController) this.target;
                try {
                    // Same gating as kind 1, but keyed on the sharing controller's videoSharing
                    // field instead of a dialog.
                    if (arg4_2) {
                        sharingController.activity.broadcastController.requestManager.sendStatusRequest(state2);
                    } else if (!sharingController.videoSharing) {
                        sharingController.activity.broadcastController.requestManager.sendStatusRequest(state2);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                try {
                    ActionDispatcher dispatcher = (ActionDispatcher) this.target;
                    ConferenceManager localCon = (ConferenceManager) dispatcher.data;
                    ConferenceGridController participantsAdapter = localCon.seatsAdapter;
                    // The dispatcher carries the conference manager as data and the participant's
                    // user id as owner.
                    Long remoteCon = (Long) dispatcher.owner;
                    // The flag is inverted before it goes to both the ripple and the highlight
                    // calls.
                    boolean flag = !this.flag;
                    ParticipantView item = (ParticipantView) participantsAdapter.itemsByUser.get(remoteCon);
                    // The ripple is updated only for mobile-app participants with a pulsator,
                    // while highlightItem runs even when item is null.
                    if (item != null && item.pulsator != null && item.state.model.isMobileApp()) {
                        participantsAdapter.updateRipple(remoteCon, item.pulsator, flag);
                    }
                    participantsAdapter.highlightItem(item, flag);
                    ((AsyncCallback) this.payload).onSuccesfull();
                } catch (Exception e) {
                    // Reported with false as the second argument, unlike the other cases.
                    CrashReporter.instance.reportSafely(e, false);
                }
                return;
        }
    }
}
