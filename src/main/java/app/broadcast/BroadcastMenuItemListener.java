/*
 * Handles clicks in the broadcast's popup menu by item id and sends each to a panel action: group
 * info, the audio-only toggle, closing, drawing, face masks, privacy conversion, minimizing,
 * muting, settings, screen sharing, battles, conferences, next match and the word game. The four
 * menu items from the constructor let branches retitle an item or pass the pair on. Most branches
 * catch and report errors, but minimize, settings and share-video-photo have no try.
 */
package app.broadcast;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.GroupListActivity;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;
import app.util.ViewHelper;
import app.util.VersusSession;
import app.broadcast.conference.ConferenceManager;

public final class BroadcastMenuItemListener
        implements PopupMenu.OnMenuItemClickListener {
    public final BroadcastPanel broadcast;
    /**
     * makePrivateItem and makePublicItem go together into confirmStreamConversion for both
     * directions.
     */
    public final MenuItem makePrivateItem;
    public final MenuItem makePublicItem;
    public final MenuItem audioSwitchItem;
    public final MenuItem muteItem;

    public BroadcastMenuItemListener(BroadcastPanel broadcast,
                                     MenuItem item1,
                                     MenuItem item2,
                                     MenuItem item3,
                                     MenuItem item4) {
        this.broadcast = broadcast;
        this.makePrivateItem = item1;
        this.makePublicItem = item2;
        this.audioSwitchItem = item3;
        this.muteItem = item4;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        int actionId = item.getItemId();
        // Group info is tested before the switch; it opens GroupListActivity with the group's user
        // id as GROUP_ID.
        if (actionId == R.id.broadcast_menu_groupinfo) {
            try {
                Intent intent = new Intent(broadcast.activity, GroupListActivity.class);
                intent.putExtra("GROUP_ID", broadcast.broadcast.getGroup().getUserId());
                broadcast.activity.startActivity(intent);
            } catch (Throwable ex) {
                ErrorReporter.logger.report(ex, true);
            }
        } else switch (actionId) {
            case R.id.action_broadcast_audio_switch:
                try {
                    broadcast.toggleAudioOnly(audioSwitchItem, false);
                    // The icon comes from the state after the toggle: audio-only now shows the
                    // video icon, otherwise the audio icon.
                    ViewHelper.setMenuItemIcon(broadcast.popupMenu.getMenu(), R.id.action_broadcast_audio_switch,
                            (broadcast.broadcast.isAudioOnly() ? R.drawable.icon_video_only : R.drawable.icon_audio_only), 8, -1);
                } catch (Throwable ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            case R.id.action_broadcast_close:
                try {
                    // A host must confirm ending the stream; anyone else just finishes the
                    // activity.
                    if (broadcast.isHost())
                        BroadcastPanel.confirmStreamEnd(broadcast);
                    else
                        broadcast.activity.finish();
                } catch (Exception ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            case R.id.action_broadcast_drawing:
                try {
                    BroadcastPanel.requestDrawing(broadcast);
                } catch (Throwable ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            case R.id.action_broadcast_facefilters:
                try {
                    broadcast.confirmFaceMaskStart();
                } catch (Throwable ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            case R.id.action_broadcast_facemasks:
                try {
                    broadcast.confirmFaceMaskStop();
                } catch (Throwable ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            case R.id.action_broadcast_makeprivate:
                try {
                    // The break inside the try leaves the switch, so the break after the catch
                    // runs only when confirmStreamConversion throws; make-public works the same
                    // way.
                    BroadcastPanel.confirmStreamConversion(broadcast, true, makePrivateItem, makePublicItem); break;
                } catch (Throwable ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            case R.id.action_broadcast_makepublic:
                try {
                    BroadcastPanel.confirmStreamConversion(broadcast, false, makePrivateItem, makePublicItem); break;
                } catch (Throwable ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            case R.id.action_broadcast_minimize:
                // No try here, so a throw leaves onMenuItemClick unreported; settings and
                // share-video-photo are the same.
                broadcast.initLayoutAndShow();
                break;
            case R.id.action_broadcast_mute:
                try {
                    // Each click flips isMuted, and the title names the next action: when not
                    // muted the title becomes the unmute text, all slots are made visible and the
                    // flag is set, and the next click undoes all three.
                    if (!broadcast.isMuted) {
                        muteItem.setTitle(UiUtils.getString(R.string.broadcast_speaker_unmute));
                        broadcast.activity.setAllSlotsVisible(true);
                        broadcast.isMuted = true;
                    } else {
                        muteItem.setTitle(UiUtils.getString(R.string.broadcast_speaker_mute));
                        broadcast.activity.setAllSlotsVisible(false);
                        broadcast.isMuted = false;
                    }
                    // Runs after the flip, so the muted state shows icon_sound_on.
                    ViewHelper.setMenuItemIcon(broadcast.popupMenu.getMenu(), R.id.action_broadcast_mute,
                            (broadcast.isMuted ? R.drawable.icon_sound_on : R.drawable.icon_sound_off), 8, R.color.monsoon);
                } catch (Throwable ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            case R.id.action_broadcast_settings:
                broadcast.showSettingsDialog();
                break;
            case R.id.action_broadcast_sharescreen:
                try {
                    // The system's capture prompt answers in onActivityResult (19): the screen is shared.
                    broadcast.activity.requestScreenCapture();
                } catch (Throwable ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            case R.id.action_broadcast_sharevideophoto:
                broadcast.getFaceMaskSettings().initNotification();
                break;
            case R.id.action_broadcast_startbattle:
                try {
                    VersusSession session = broadcast.getGiftTally();
                    // A session that is not idle is finished with both flags false, and an idle
                    // one gets stopBroadcast; the title is refreshed with null either way.
                    if (!session.isIdle())
                        session.finishBroadcast(false, false);
                    else
                        session.stopBroadcast();
                    broadcast.updateBattleMenuTitle(null);
                } catch (Throwable ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            case R.id.action_broadcast_startconference:
                try {
                    broadcast.getRequestManager().showSeatDialog(false);
                } catch (Throwable ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            case R.id.action_broadcast_startnextmatch:
                try {
                    NextMatchController nextMatch = broadcast.getConnection();
                    // Toggles: a running stream is deactivated and a stopped one activated, with
                    // true as the second argument.
                    nextMatch.setActive(!nextMatch.isStreamingNow(), true);
                } catch (Throwable ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
            case R.id.action_broadcast_startwordgame:
                try {
                    broadcast.getPrivateRequestHelper().showGameSelector();
                } catch (Throwable ex) {
                    ErrorReporter.logger.report(ex, true);
                }
                break;
        }
        // Always false, for every item, including ids the switch does not match, which do nothing.
        return false;
    }
}
