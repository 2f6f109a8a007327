/*
 * Handles taps on the broadcast panel's action icons, with one listener class serving four buttons
 * chosen by the action code given at construction. Each branch reads and changes state on the
 * owning BroadcastPanel, swaps the tapped icon's drawable to match, and opens the related dialog
 * or menu. Every exception is passed to the crash reporter instead of leaving the click handler,
 * so a tap that fails stops at the step that threw.
 */
package app.broadcast;

import android.view.View;
import android.widget.ImageView;

import com.mobile.android.eris.R;

import app.base2.CoinDialogs;
import app.base2.SessionState;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class BroadcastActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 toggles the chat background, 1 handles camera joining, 2
     * toggles coin spending for a top message, and any other value opens the bottom menu.
     */
    public final int action;
    public final BroadcastPanel owner;
    public final ImageView iconView;

    public BroadcastActionClickListener(BroadcastPanel owner, ImageView iconView, int i) {
        this.action = i;
        this.owner = owner;
        this.iconView = iconView;
    }

    @Override
    public final void onClick(View v) {
        boolean result;
        switch (this.action) {
            case 0:
                try {
                    // Passes the negation of the current flag and then reads the flag back, so the
                    // icon and navigation bar follow whatever setChatBackground actually stored.
                    this.owner.setChatBackground(this.owner.chatBackgroundEnabled ^ true);
                    result = this.owner.chatBackgroundEnabled;
                    try {
                        if (result) {
                            this.iconView.setImageResource(R.drawable.icon_flash_on);
                            this.owner.activity.changeNavigationBarColor(R.color.black_transparent_level2_3);
                        } else {
                            this.iconView.setImageResource(R.drawable.icon_flash_off);
                            this.owner.activity.updateNavigationBarColor(R.color.full_transparent, false);
                        }
                        // The volume dialog opens after the toggle in either direction.
                        BroadcastPanel.showVolumeDialog(this.owner, v);
                        return;
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                        return;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
            case 1:
                // The host gets the join requests. For a viewer, camera state 405 asks to confirm
                // cancelling the camera; any other state offers the join options.
                try {
                    if (this.owner.isHost()) {
                        // the host's icon and request count open the camera join requests (type 1,
                        // as the private-request pair opens the private requests)
                        this.owner.showJoinList();
                    } else if (this.owner.cameraState == 405) {
                        BroadcastPanel.confirmCameraCancel(this.owner, this.iconView);
                    } else {
                        this.owner.showJoinOptions();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 2:
                try {
                    // Enabling costs coins and needs confirmation; disabling takes effect at once
                    // without a dialog.
                    if (!this.owner.coinSpendEnabled) {
                        // A null message price from the settings is shown as 0. The flag and icon
                        // change only in onConfirm, so cancelling the dialog leaves
                        // coinSpendEnabled false.
                        CoinDialogs.INSTANCE.showCoinRequired(SessionState.DEFAULT.settings.getMessagePrice() == null ? 0 : SessionState.DEFAULT.settings.getMessagePrice(), AppUtils.getString(R.string.general_confirmation), AppUtils.getString(R.string.broadcast_top_msg_info), AppUtils.getString(R.string.general_okay), "topmsg", new app.base2.ActionCallback() {
                            @Override public void onConfirm() {
                                owner.coinSpendEnabled = true;
                                owner.setFavoriteIcon(iconView, true, true);
                            }
                            @Override public void onCancel() {
                            }
                        });
                    } else {
                        this.owner.coinSpendEnabled = false;
                        this.owner.setFavoriteIcon(this.iconView, true, false);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                try {
                    // The same icon opens a different menu for the host than for a viewer.
                    result = this.owner.isHost();
                    try {
                        if (result) {
                            BroadcastPanel.showBottomMenu(this.owner, this.iconView);
                        } else {
                            BroadcastPanel.setupBottomMenu(this.owner, this.iconView);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
        }
    }
}
