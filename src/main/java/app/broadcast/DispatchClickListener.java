/*
 * One click listener shared by many broadcast screens. kind picks a handler, and target and extra
 * carry the objects that handler casts to its own types. The handlers report an announcement, save
 * announcements, open profiles from several lists, select a face mask, save a recording to the
 * gallery, toggle shared playback, show a panel menu, send a canned message, show a broadcast
 * warning or show a top-list tooltip. Kinds 3 and 8 also receive the tapped view. Each handler
 * reports exceptions raised inside its try block through CrashReporter instead of rethrowing them.
 */
package app.broadcast;

import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.model.Cart;
import com.mobile.eris.model.ChatMessage2;
import com.mobile.eris.model.Participant;

import app.call.CacheFileManager;
import app.facefilter.FaceItem;
import app.call.UiTaskRunnable;
import app.dialogs.DialogManager;
import tooltip.BannerPlacement;
import app.ui.DialogDismissHandler;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.DateUtils;
import app.util.StoryElementCodec;
import app.util.ViewHelper;

import java.io.File;
import java.util.ArrayList;

public final class DispatchClickListener implements View.OnClickListener {
    public final Object target;
    public final Object extra;
    /**
     * Selects the handler; 12, any larger value and any negative value all run the top-list
     * tooltip handler.
     */
    public final int kind;

    public DispatchClickListener(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                BroadcastT0(target, extra);
                return;
            case 1:
                BroadcastT1(target, extra);
                return;
            case 2:
                BroadcastT2(target, extra);
                return;
            case 3:
                BroadcastT3(target, extra, view);
                return;
            case 4:
                BroadcastT4(target, extra);
                return;
            case 5:
                BroadcastT5(target, extra);
                return;
            case 6:
                BroadcastT6(target, extra);
                return;
            case 7:
                BroadcastT7(target, extra);
                return;
            case 8:
                BroadcastT8(target, extra, view);
                return;
            case 9:
                BroadcastT9(target, extra);
                return;
            case 10:
                BroadcastT10(target, extra);
                return;
            case 11:
                BroadcastT11(target, extra);
                return;
            default:
                BroadcastT12(target, extra);
        }
    }

    /**
     * Wraps the TextView's text in one announcement ChatMessage2, with a fresh id and the
     * broadcaster's profile id as sender, and opens the report dialog for that single message.
     */
    private static void BroadcastT0(Object host, Object param) {
        BroadcastGameOverlay ov = (BroadcastGameOverlay) host;
        try {
            ArrayList list_messages = new ArrayList<>();
            ChatMessage2 message = new ChatMessage2();

            message.setType("announcement");
            message.setText(((TextView) param).getText().toString());

            message.setId(DateUtils.generateUniqueId());
            message.setSenderId(ov.activity.broadcastController.broadcast.getProfileId());
            list_messages.add(message);
            StoryElementCodec smileHandler = new StoryElementCodec(ov.activity, list_messages, false, null);
            smileHandler.showReportDialog();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }

    }

    /**
     * Saves the overlay's ContactEntry as announcements, then closes the popup, clears focus and
     * hides the keyboard before refreshing the overlay's announcements.
     */
    private static void BroadcastT1(Object host, Object param) {
        AppCompatEditText input = (AppCompatEditText) param;
        BroadcastGameOverlay ov = (BroadcastGameOverlay) host;
        try {
            Object announcement = ov.cachedData;
            // Save broadcast announcements
            BroadcastAnnouncement.saveAnnouncement((ContactEntry) ov.timer);

            ov.activity.broadcastController.dismissPopup(true);
            input.clearFocus();
            ov.activity.hideKeyboard(input);
            ov.refreshAnnouncements(true);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Kinds 2, 5 and 10 each open the profile view for a chat message, coming from a chat
     * controller, a roulette dialog and a queue controller in that order.
     */
    private static void BroadcastT2(Object host, Object param) {
        try {
            BroadcastChatController chatController = (BroadcastChatController) host;
            ChatMessage2 chat = (ChatMessage2) param;
            chatController.activity.broadcastController.showProfileView(chat);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Handles a face-mask tap. The tapped view's tag holds the item index, and the face item
     * arrives in param.
     */
    private void BroadcastT3(Object host, Object param, View txtMessage) {
        Object shortcut_code = null;

        FacemaskPagerAdapter pagerAdapter = (FacemaskPagerAdapter) host;
        try {
            // While pendingRefresh is set, further taps return at once. The flag is set here,
            // before any selection work.
            if (pagerAdapter.pendingRefresh) {
                return;
            }
            pagerAdapter.pendingRefresh = true;
            shortcut_code = txtMessage.getTag();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return;
        }

        FaceItem session = (FaceItem) param;
        try {
            // The tag holds the index as text, so a tag of "3" stores 3. useAlternate is checked
            // first; otherwise the face item's code chooses the index, with 1 writing
            // selectedIndex and anything else writing secondSelectedIndex.
            if (shortcut_code != null) {
                // Remember the selected index and highlight the selection
                if (pagerAdapter.useAlternate) {
                    FacemaskPagerAdapter.selectedAlternateIndex = Integer.parseInt(String.valueOf(txtMessage.getTag()));
                } else if (session.code == 1) {
                    FacemaskPagerAdapter.selectedIndex = Integer.parseInt(String.valueOf(txtMessage.getTag()));
                } else {
                    FacemaskPagerAdapter.secondSelectedIndex = Integer.parseInt(String.valueOf(txtMessage.getTag()));
                }
            }
            // Highlighting and the selection callback run even when the tag is null, and then use
            // the indexes stored earlier.
            pagerAdapter.highlightSelected(pagerAdapter.useAlternate);
            pagerAdapter.selectionHandler.onFaceSelected(session);
            // A UiTaskRunnable built from this listener with code 29 is posted to run 500 ms
            // later.
            pagerAdapter.broadcastActivity.getMainHandler().postDelayed(new UiTaskRunnable(this, 29), 500L);

        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Copies the service's recording into the cache directory as live_recording_ followed by the
     * current time in milliseconds and .mp4. It then saves the copy to the gallery with type "V",
     * deletes the source and dismisses the dialog stored in the tapped layout's tag.
     */
    private static void BroadcastT4(Object host, Object param) {
        BroadcastRecorderService service = (BroadcastRecorderService) host;
        try {
            String fileName = "live_recording_" + DateUtils.currentTimeMillis();
            File dir = CacheFileManager.getDirectory();
            File outputFile2 = new File(dir, fileName + ".mp4");
            if (!outputFile2.exists()) {
                outputFile2.createNewFile();
            }
            AppUtils.copyFile(service.outputFile, outputFile2);
            AppUtils.saveToGallery(service.activity, outputFile2, "V");
            // The source is deleted only after the copy and the gallery save have returned without
            // throwing, and the dialog is closed only after that.
            service.outputFile.delete();
            ((AlertDialog) ((View) param).getTag()).dismiss();
            service.activity.showToast(AppUtils.getString(R.string.video_gallery_saved));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    private static void BroadcastT5(Object host, Object param) {
        try {
            RouletteDialog dialog = (RouletteDialog) host;
            ChatMessage2 chat = (ChatMessage2) param;
            dialog.activity.broadcastController.showProfileView(chat);

        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * The ImageView's tag holds the play state. A null tag means playing, so a tap pauses and sets
     * the tag to "stopped". Any non-null tag means paused, so a tap resumes and clears the tag.
     * The icon changes to match in both cases.
     */
    private static void BroadcastT6(Object host, Object param) {
        Object stateTag = null;
        ImageView iv = (ImageView) param;
        try {
            stateTag = iv.getTag();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return;
        }
        BroadcastSharingController sharingController = (BroadcastSharingController) host;
        try {

            if (stateTag == null) {
                iv.setTag("stopped");
                iv.setImageDrawable(sharingController.activity.getDrawable(R.drawable.icon_media_play));
                // The shared video's player (media id 9999593) pauses or plays.
                app.call.AudioPlayer shared = (app.call.AudioPlayer) sharingController.activity.broadcastController.layoutHelper.players.get(9999593);
                // When no player is registered under that id, or it has no inner player, nothing
                // is paused, but the tag and icon still change.
                if (shared != null && shared.player != null) {
                    shared.player.pause();
                }

            } else {
                iv.setTag(null);
                iv.setImageDrawable(sharingController.activity.getDrawable(R.drawable.icon_media_stop));
                app.call.AudioPlayer shared = (app.call.AudioPlayer) sharingController.activity.broadcastController.layoutHelper.players.get(9999593);
                if (shared != null && shared.player != null) {
                    shared.player.play();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * For the host, only the battle menu title is refreshed. For others, the mute title and icon
     * follow the slot's current mute state, but only while the mute item is visible. The popup
     * menu is shown in both cases.
     */
    private static void BroadcastT7(Object host, Object param) {
        BroadcastPanel panel = (BroadcastPanel) host;
        MenuItem menuMuteAll = (MenuItem) param;
        try {
            if (panel.isHost()) {
                panel.updateBattleMenuTitle(null);
            } else if (menuMuteAll.isVisible()) {
                panel.isMuted = panel.activity.isSlotMuted(panel.broadcast.getProfileId());
                if (panel.isMuted) {
                    // A muted slot offers unmute with the sound-on icon; an unmuted slot offers
                    // mute with the sound-off icon.
                    menuMuteAll.setTitle(AppUtils.getString(R.string.broadcast_speaker_unmute));
                } else {
                    menuMuteAll.setTitle(AppUtils.getString(R.string.broadcast_speaker_mute));
                }
                ViewHelper.setMenuItemIcon(panel.popupMenu.getMenu(), R.id.action_broadcast_mute,
                        panel.isMuted ? R.drawable.icon_sound_on : R.drawable.icon_sound_off,
                        8, R.color.monsoon);
            }
            panel.popupMenu.show();
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * param is the tapped layout, whose tag holds its dialog; the text to send is the tag of the
     * view argument.
     */
    private static void BroadcastT8(Object host, Object param, View txtMessage) {
        try {
            LinearLayout button = (LinearLayout) param;
            // The layout's tag holds the dialog it belongs to
            AlertDialog dialog = (AlertDialog) button.getTag();
            dialog.dismiss();
            BroadcastPanel panel = (BroadcastPanel) host;
            // String.valueOf turns a null tag into the text "null", and that text is what gets
            // sent.
            panel.sendRawMessage(String.valueOf(txtMessage.getTag()));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * The warning dialog appears only while the activity holds a service connection; otherwise the
     * tap does nothing. Its dismiss handler is built from this listener with code 7.
     */
    private void BroadcastT9(Object host, Object param) {
        try {
            BroadcastPanel panel = (BroadcastPanel) host;
            LiveVideoBroadcastActivity activity = panel.activity;
            if (activity.serviceConnection != null) {

                DialogManager.instance.showBroadcastWarning(activity, false, null, panel.filterEnabled, new DialogDismissHandler(this, 7));
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    private static void BroadcastT10(Object host, Object param) {
        try {
            BroadcastQueueController queueController = (BroadcastQueueController) host;
            ChatMessage2 chat = (ChatMessage2) param;
            queueController.broadcastClient.showProfileView(chat);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
            return;
        }
    }

    /**
     * Hides the current profile, then opens the broadcast of the order's customer through a
     * BroadcastListController that is created once per page and then reused. The customer is
     * stored as currentBroadcast before openBroadcast is called.
     */
    private static void BroadcastT11(Object host, Object param) {
        TopListPage pageView = (TopListPage) host;
        pageView.hideProfile();
        Cart order = (Cart) param;
        Participant account = order.getCustomer();
        try {
            if (pageView.profileLoader == null) {
                pageView.profileLoader = new BroadcastListController(pageView.listActivity);
            }
            BroadcastListController loader = pageView.profileLoader;
            loader.currentBroadcast = account;
            loader.openBroadcast(account, false);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    private static void BroadcastT12(Object host, Object param) {
        TopListPage adapter = (TopListPage) host;
        try {
            String message = null;
            // The tooltip text depends on listType: "TDI" and "TGE" each pick a description, and
            // any other type leaves message null. The tooltip is placed below the spinner.
            if ("TDI".equals(adapter.listType)) {
                message = AppUtils.getString(adapter.listActivity, R.string.broadcast_toplist_top_diamonds_desc);
            } else if ("TGE".equals(adapter.listType)) {
                message = AppUtils.getString(adapter.listActivity, R.string.broadcast_toplist_top_gamers_desc);
            }
            AppHelper.showTooltipWithStyle((Spinner) param, message, BannerPlacement.BOTTOM, 4000,
                    R.style.ToolTipLayoutHoianStyle2);

        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

}
