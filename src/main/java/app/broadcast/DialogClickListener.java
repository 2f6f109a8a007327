/*
 * Handles a click on one entry of a broadcaster's options dialog, choosing the action by the
 * integer code given at construction. The dialog is the tag of the stored view, and each branch
 * dismisses it either before or after acting on the owning BroadcastPanel. Where dismissal follows
 * the action inside the same try, a failing action leaves the dialog open. Most branches report
 * exceptions to ErrorReporter instead of throwing. Codes outside 0–21 behave like 15.
 */
package app.broadcast;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;

import app.broadcast.conference.ConferenceManager;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;
import app.util.VersusSession;

public final class DialogClickListener implements View.OnClickListener {
    public final BroadcastPanel owner;
    /**
     * Carries the AlertDialog as its tag; this is separate from the clicked view passed to
     * onClick.
     */
    public final View view;
    /**
     * Branch code chosen at construction; it never changes afterward.
     */
    public final int action;
    public DialogClickListener(BroadcastPanel outer, View view, int method_id) {
        this.action = method_id;
        this.owner = outer;
        this.view = view;
    }

    @Override // android.view.View$OnClickListener
    public final void onClick(View view) {
        switch(action) {
            // Dismisses, then asks the face mask settings to close their sharing UI.
            case 0: {
                try {
                    ((AlertDialog)this.view.getTag()).dismiss();
                    this.owner.getFaceMaskSettings().dismissSharingUi();
                }catch(Exception e){
                    ErrorReporter.instance.stop(e, true);
                }

                break;
            }
            // Re-applies the broadcast's current audio flag rather than flipping it.
            case 1: {
                try {
                    ((AlertDialog)this.view.getTag()).dismiss();
                    this.owner.setAudioEnabled(this.owner.broadcast.isAudioEnabled());
                }catch(Exception e){
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            // Requests the opposite of the current public state and passes both privacy menu items
            // found in the popup menu.
            case 2: {
                try {
                    ((AlertDialog)this.view.getTag()).dismiss();
                    MenuItem mi_private = this.owner.popupMenu.getMenu().findItem(R.id.action_broadcast_makeprivate);
                    MenuItem merr = this.owner.popupMenu.getMenu().findItem(R.id.action_broadcast_makepublic);
                    BroadcastPanel.confirmStreamConversion(this.owner, !this.owner.broadcast.isPublic(), mi_private, merr);
                }catch(Throwable e){
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            // Opens the seat dialog with a false argument after the options dialog closes.
            case 3: {
                try {
                    ((AlertDialog)this.view.getTag()).dismiss();
                    this.owner.getRequestManager().showSeatDialog(false);
                }
                catch(Throwable e) {
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            case 4: {
                try {
                    ((AlertDialog)this.view.getTag()).dismiss();
                    // Next match on or off.
                    NextMatchController nextMatch = this.owner.getConnection();
                    // The new state is the opposite of isStreamingNow, with true as the second
                    // argument.
                    nextMatch.setActive(!nextMatch.isStreamingNow(), true);
                }catch(Throwable e){
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            // Closes the dialog, then rebuilds the moderator list through the private request
            // helper.
            case 5: {
                try {
                    ((AlertDialog) this.view.getTag()).dismiss();
                    (this.owner).getPrivateRequestHelper().arrangeModeratorList();
                } catch (Throwable e) {
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            // An idle tally stops the broadcast; otherwise it is finished with both flags false.
            // The menu title is refreshed before dismissal, so the dialog stays open if either
            // call throws.
            case 6: {
                try {
                    VersusSession versus_session = this.owner.getGiftTally();
                    if (versus_session.isIdle()) {
                        versus_session.stopBroadcast();
                    } else {
                        versus_session.finishBroadcast(false, false);
                    }
                    this.owner.updateBattleMenuTitle(this.view);
                    ((AlertDialog) this.view.getTag()).dismiss();
                } catch(Exception e) {
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            // Only the drawing request is inside the try. Dismissal runs even when the request
            // fails, but an error from the dismissal itself is not caught.
            case 7: {
                try {
                    BroadcastPanel.requestDrawing(this.owner);
                }catch(Exception e){
                    ErrorReporter.instance.stop(e, true);
                }
                ((AlertDialog)this.view.getTag()).dismiss();
                break;
            }
            // Cases 8 and 9 have no try block, so any exception leaves onClick. Cases 21 and 20 do
            // the same work with error reporting.
            case 8: {
                this.owner.confirmFaceMaskStop();
                ((AlertDialog)this.view.getTag()).dismiss();
                break;
            }
            case 9: {
                this.owner.confirmFaceMaskStart();
                ((AlertDialog)this.view.getTag()).dismiss();
                break;
            }
            // The dialog closes before the capture prompt is requested.
            case 10: {
                try {
                    ((AlertDialog)this.view.getTag()).dismiss();
                    // Screen sharing: the system's capture prompt answers in onActivityResult (19).
                    this.owner.activity.requestScreenCapture();
                }catch(Throwable e){
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            // Swaps the options dialog for the settings dialog.
            case 11: {
                try {
                    ((AlertDialog)this.view.getTag()).dismiss();
                    this.owner.showSettingsDialog();
                }catch(Throwable e){
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            // Passes the clicked view, not the stored one, to the contact list. Case 18 does the
            // same.
            case 12: {
                try {
                    this.owner.getEmoticonGrid().showContactList(view);
                    ((AlertDialog)this.view.getTag()).dismiss();
                }catch(Exception e){
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            // A secured broadcast only shows a message. Otherwise RECORD_AUDIO and
            // MODIFY_AUDIO_SETTINGS are requested, with a GameHelper carrying code 31 as the
            // callback. The dialog is dismissed on both paths.
            case 13: {
                BroadcastPanel panel = this.owner;
                try {
                    if(panel.broadcast.isSecured()) {
                        panel.activity.showMsg(UiUtils.getString(R.string.broadcast_secured_enabled));
                    }
                    else {
                        BaseActivity activity = panel.activity;
                        activity.requestPermission(new String[]{"android.permission.RECORD_AUDIO",
                                "android.permission.MODIFY_AUDIO_SETTINGS"}, new GameHelper(panel.activity, 31));
                    }
                    ((AlertDialog)this.view.getTag()).dismiss();
                }catch(Exception e){
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            // Starts sharing the stream, then closes the dialog.
            case 14: {
                try {
                    BroadcastPanel.shareStream(this.owner);
                    ((AlertDialog)this.view.getTag()).dismiss();
                }catch(Exception e){
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            // Shows the bitrate overlay; this is also what the default branch does.
            case 15: {
                try {
                    BroadcastPanel.showBitrateOverlay(this.owner);
                    ((AlertDialog)this.view.getTag()).dismiss();
                }catch(Exception e){
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            // Same request as case 7, but here dismissal is inside the try and is skipped when the
            // request throws.
            case 16: {
                try {
                    BroadcastPanel.requestDrawing(this.owner);
                    ((AlertDialog)this.view.getTag()).dismiss();
                }catch(Exception e){
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            // Opens the beauty dialog from the overlay before closing the options dialog.
            case 17: {
                try {
                    this.owner.getOverlay().showBeautyDialog();
                    ((AlertDialog)this.view.getTag()).dismiss();
                }catch(Exception e){
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            case 18:{
                try {
                    this.owner.getEmoticonGrid().showContactList(view);
                    ((AlertDialog)this.view.getTag()).dismiss();
                }catch(Exception e){
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            // Clears any current announcement view and inflates the definition layout only when
            // rootView is still null, so it is reused across clicks. The list is then refreshed
            // with false.
            case 19: {
                try {
                    BroadcastGameOverlay game_overlay = this.owner.getAnnouncementOverlay();
                    game_overlay.announcementView = null;
                    if((View) game_overlay.rootView == null) {
                        game_overlay.rootView = game_overlay.activity.getViewFromLayout(Integer.valueOf(R.layout.broadcast_announcement_definition), null);
                    }
                    game_overlay.refreshAnnouncements(false);
                    ((AlertDialog)this.view.getTag()).dismiss();
                }catch(Exception e){
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            case 20: {
                try {
                    this.owner.confirmFaceMaskStart();
                    ((AlertDialog)this.view.getTag()).dismiss();
                }catch(Exception e){
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            case 21: {
                try {
                    this.owner.confirmFaceMaskStop();
                    ((AlertDialog)this.view.getTag()).dismiss();
                }catch(Exception e){
                    ErrorReporter.instance.stop(e, true);
                }
                break;
            }
            // Any unlisted code shows the bitrate overlay, as case 15 does.
            default: {
                try {
                    BroadcastPanel.showBitrateOverlay(this.owner);
                    ((AlertDialog)this.view.getTag()).dismiss();
                }catch(Exception e){
                    ErrorReporter.instance.stop(e, true);
                }
            }
        }
    }
}
