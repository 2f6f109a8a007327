/*
 * Routes a click to one of nineteen numbered broadcast actions plus a default, chosen by the
 * actionId given at construction, and runs it against the stored BroadcastPanel. Branches reach
 * into the panel's fields, its message handler and its activity, and several cast the panel to
 * BroadcastChatController to get at chat state. Every branch except case 10 catches any Exception
 * and passes it to ErrorReporter with true, so a failed action is logged and the click returns
 * normally.
 */
package app.broadcast;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.GroupMembersActivity;
import com.mobile.eris.profile.ProfileActions;

import app.base2.ActivityStack;
import app.base2.SessionState;
import app.call.ActionDispatcher;
import app.dialogs.DialogManager;
import app.ui.ChatInputPanel;
import app.util.AppGlobals.AppContainer;
import app.util.DateUtils;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;

import java.util.HashMap;
import java.util.Random;

public final class BroadcastActionListener
        implements View.OnClickListener {
    /**
     * Fixed at construction; 0 to 18 pick a case below, and any other value, negatives included,
     * falls to the default branch.
     */
    public final int actionId;
    /**
     * The panel every branch acts on; it is set once, so a listener instance stays bound to that
     * panel.
     */
    public final BroadcastPanel broadcast;

    public BroadcastActionListener(BroadcastPanel broadcast, int id) {
        this.actionId = id;
        this.broadcast = broadcast;
    }

    @Override
    public final void onClick(View view) {
        BroadcastPanel activeBroadcast;
        switch (actionId) {
            case 0: {
                activeBroadcast = broadcast;
                try {
                    // Dismiss the dialog kept in the settings view's tag first
                    if (activeBroadcast.settingsView.getTag() != null &&
                            (activeBroadcast.settingsView.getTag() instanceof AlertDialog))
                        ((AlertDialog) activeBroadcast.settingsView.getTag()).dismiss();
                    // Runs whether or not a dialog was stored in the tag.
                    BroadcastPanel.showFreezingDialog(activeBroadcast);
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            case 1: {
                activeBroadcast = broadcast;
                try {
                    // With no activity attached the click does nothing and reports nothing; case 2
                    // uses the same guard.
                    if (activeBroadcast.activity != null)
                        activeBroadcast.activity.getBroadcaster().showResolutionDialog();
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            case 2: {
                activeBroadcast = broadcast;
                try {
                    if (activeBroadcast.activity != null)
                        activeBroadcast.activity.getBroadcaster().switchCamera();
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            case 3: {
                activeBroadcast = broadcast;
                try {
                    // Permit the request at most every 500ms
                    if (activeBroadcast.lastMatchId == null || DateUtils.currentTimeMillis() - activeBroadcast.lastMatchId > 500) {
                        // Pick a random number from 1 to 20
                        int newMatchId = new Random().nextInt(20) + 1;
                        if (newMatchId >= 1 && newMatchId <= 20) {
                            // A null lastMatchId lets the first click through; the number is sent
                            // as decimal text, such as "7".
                            activeBroadcast.sendRawMessage(String.valueOf(newMatchId));
                            // lastMatchId holds the send time in milliseconds and is set only
                            // after sendRawMessage returns, so a send that throws does not start
                            // the wait. Example: a send at 1000 blocks clicks until 1501, where
                            // 1501 - 1000 = 501 passes the check.
                            activeBroadcast.lastMatchId = DateUtils.currentTimeMillis();
                        }
                    }
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            case 4: {
                activeBroadcast = broadcast;
                try {
                    BroadcastPanel.showToolsMenu(activeBroadcast);
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            case 5: {
                activeBroadcast = broadcast;
                try {
                    // The cast throws ClassCastException when the panel is not a
                    // BroadcastChatController, and the catch reports it; with any limit other than
                    // 1 the click does nothing.
                    if (((BroadcastChatController) activeBroadcast).limit == 1)
                        ((BroadcastChatController) activeBroadcast).showPrivateList();
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            case 6: {
                activeBroadcast = broadcast;
                try {
                    // Sends command 419 with an empty body on the channel of the controller's
                    // broadcast; cases 7 and 8 differ only in the number (422, 423) and share case
                    // 5's cast rule.
                    activeBroadcast.messageHandler.sendCommand(
                            ((BroadcastChatController) activeBroadcast).broadcast.getChannelId(),
                            "",
                            419);
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            case 7: {
                activeBroadcast = broadcast;
                try {
                    activeBroadcast.messageHandler.sendCommand(
                            ((BroadcastChatController) activeBroadcast).broadcast.getChannelId(),
                            "",
                            422);
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            case 8: {
                activeBroadcast = broadcast;
                try {
                    activeBroadcast.messageHandler.sendCommand(
                            ((BroadcastChatController) activeBroadcast).broadcast.getChannelId(),
                            "",
                            423);
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            case 9: {
                activeBroadcast = broadcast;
                try {
                    activeBroadcast.chatWindow.footerView.showDialog(null, Boolean.FALSE);
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            case 10: {
                activeBroadcast = broadcast;
                // No try here, so an exception from dismissPopup is not reported and leaves
                // onClick.
                activeBroadcast.dismissPopup(true);
                break;
            }
            case 11: {
                activeBroadcast = broadcast;
                try {
                    // The group reaches GroupMembersActivity through the app container's shared
                    // owner map under the key "GROUP", not through the intent, and is put there
                    // before startActivity is called; the map cast is unchecked.
                    Intent intent = new Intent(
                            ((BroadcastChatController) activeBroadcast).activity, GroupMembersActivity.class);
                    ((HashMap) AppContainer.getInstance().owner).put("GROUP",
                            ((BroadcastChatController) activeBroadcast).broadcast.getGroup());
                    intent.putExtra("LOAD_TYPE", "R");
                    ((BroadcastChatController) activeBroadcast).activity.startActivity(intent);
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            case 12: {
                activeBroadcast = broadcast;
                try {
                    // Mute the speaker and ask for the audio permissions
                    if (activeBroadcast.chatController == null)
                        activeBroadcast.chatController = new ChatInputPanel();
                    // chatController was created just above if it was missing, so inputPanel below
                    // is never null.
                    activeBroadcast.activity.setAllSlotsVisible(true);
                    ChatInputPanel inputPanel = activeBroadcast.chatController;
                    BaseActivity currentActivity = ActivityStack.getCurrentActivity();
                    // The request goes through the activity on top of ActivityStack, not the
                    // panel's own activity, and the ActionDispatcher built with inputPanel and 4
                    // receives the callback.
                    currentActivity.requestPermission(new String[]{"android.permission.RECORD_AUDIO",
                            "android.permission.MODIFY_AUDIO_SETTINGS"},
                            new ActionDispatcher(inputPanel, 4, currentActivity, false));
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            case 13: {
                activeBroadcast = broadcast;
                try {
                    // The selection dialog is dismissed first, so it closes even if the sending or
                    // blocking below throws.
                    activeBroadcast.activeDialog2.dismiss();
                    // Get the time selected
                    int blockTimeIndex = activeBroadcast.blockTimeIndex;
                    // Index to duration: 1 gives 60, 2 gives 300, 3 gives 900, 4 gives 1800, and
                    // any other index, such as 0, gives -1, which is still sent.
                    int timeSelected = (blockTimeIndex == 1 ? 60 :
                            blockTimeIndex == 2 ? 300 :
                                    blockTimeIndex == 3 ? 900 :
                                            blockTimeIndex == 4 ? 1800 : -1);
                    String messageContent = String.valueOf(timeSelected);
                    // Command 411 carries id|name|duration; a target with id 42, name abc and
                    // index 2 gives the body "42|abc|300". It is sent before requestBlock runs,
                    // which reuses the same duration text.
                    activeBroadcast.messageHandler.sendCommand(
                            activeBroadcast.messageHandler.broadcastView.broadcast.getChannelId(),
                            activeBroadcast.blockTarget.getId() + "|" +
                                    activeBroadcast.blockTarget.getName() + "|" + messageContent, 411);
                    // Block the user now
                    ProfileActions.instance.requestBlock(activeBroadcast.blockTargetId,
                            activeBroadcast.blockTarget.getId(),
                            String.valueOf(activeBroadcast.broadcast.getBroadcastId()),
                            String.valueOf(timeSelected),
                            new EffectsHelper(1));
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            case 14: {
                activeBroadcast = broadcast;
                try {
                    // Same dismiss-first order as case 13; no duration is chosen here, and this
                    // listener itself is handed to GameHelper with 10.
                    activeBroadcast.activeDialog2.dismiss();
                    // Block for good: the confirmation, then request 16 (block).
                    DialogManager.instance.showBlockConfirm(
                            activeBroadcast.blockTargetId,
                            activeBroadcast.blockTarget.getId(),
                            new GameHelper(this, 10),
                            new EffectsHelper(2));
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            case 15: {
                activeBroadcast = broadcast;
                try {
                    activeBroadcast.messageInput.requestFocus();
                    activeBroadcast.setTextMessageMode(null, true);
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            case 16: {
                activeBroadcast = broadcast;
                try {
                    activeBroadcast.showProfileView(activeBroadcast.broadcast.getOwner());
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            case 17: {
                activeBroadcast = broadcast;
                try {
                    // pendingJoins keeps owner ids already followed from this panel, so each owner
                    // is followed at most once per panel; the id is added only after follow and
                    // sendTextMessage return, so if either throws a later click tries again.
                    if (!activeBroadcast.pendingJoins.contains(activeBroadcast.broadcast.getOwner().getId())) {
                        // Follow this user
                        ProfileActions.instance.follow(activeBroadcast.broadcast.getOwner(), null);
                        activeBroadcast.messageHandler.sendTextMessage(activeBroadcast.broadcast.getOwner().getId(),
                                SessionState.DEFAULT.account.getName(),
                                activeBroadcast.broadcast.getOwner().getName());
                        activeBroadcast.pendingJoins.add(activeBroadcast.broadcast.getOwner().getId());
                    } else
                        activeBroadcast.activity.showToast(UiUtils.getString(R.string.relation_already_following));
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            case 18: {
                activeBroadcast = broadcast;
                try {
                    activeBroadcast.initLayoutAndShow();
                    // initLayoutAndShow runs now; the task bound to this listener with 13 runs on
                    // the activity's main handler 100 ms later.
                    activeBroadcast.activity.getMainHandler().postDelayed(new BroadcastTaskRunnable(this, 13), 100);
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            }
            default: {
                activeBroadcast = broadcast;
                try {
                    BroadcastPanel.resetFilters(activeBroadcast, "F", 1);
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
            }
        }
    }
}
