/*
 * Turns a tap on one of the account screen's buttons into the matching action of the
 * AccountFragment it was built with. Depending on the code, it starts an activity from the
 * fragment's updateUserActivity, opens one of the fragment's dialogs or popups, or refreshes
 * earnings. Each case reads the fragment's fields when the button is tapped, so coinDetailDialog
 * and updateUserActivity are whatever the fragment holds at that moment. An Exception thrown in
 * any case goes to ErrorLogger.reportSafely instead of leaving onClick.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.base2.SessionState;
import app.util.AppGlobals.ErrorLogger;
import app.dialogs.DialogManager;

import com.mobile.eris.activity.BalanceTrnActivity;
import com.mobile.eris.activity.PhotoValidatorActivity;
import com.mobile.eris.activity.ThemeActivity;

/**
 * Handles the account-screen buttons, with the action fixed at construction. Codes: 0 diamond
 * history, 1 diamond-to-coin, 2 coin-to-diamond, 3 coin history, 4 photo validation, 5 theme, 6
 * diamonds-to-VIP dialog, 7 earnings refresh. Any other value opens the diamond detail dialog.
 */
public final class AccountActionClickListener implements View.OnClickListener {
    /**
     * Chooses the case that onClick runs. It never changes after construction, so one instance
     * serves one button.
     */
    public final int action;
    /**
     * The fragment whose activity, dialogs and methods every case uses. onClick copies it into a
     * local before the switch.
     */
    public final AccountFragment host;

    public AccountActionClickListener(AccountFragment host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        AccountFragment fragment = this.host;
        switch (action) {
            // Cases 0 and 3 open the same BalanceTrnActivity and differ only in the
            // "transactionType" extra: "diamond" here and "coin" in case 3.
            case 0: {
                try {
                    try {
                        Intent intent = new Intent(fragment.updateUserActivity, BalanceTrnActivity.class);
                        intent.putExtra("transactionType", "diamond");
                        fragment.updateUserActivity.startActivity(intent);
                    } catch (Throwable e) {
                        ErrorLogger.instance.reportSafely(e, true);
                    }
                } catch (Exception e) {
                    ErrorLogger.instance.reportSafely(e, true);
                }
                break;
            }
            case 1: {
                try {
                    // The coin detail dialog is read at tap time and handed to the callback. Cases
                    // 1 and 2 pass the same dialog, with callback kinds 0 and 1.
                    AlertDialog dialog = fragment.coinDetailDialog;
                    try {
                        fragment.showDiamondConvertToCoinPopup(fragment.updateUserActivity, fragment, new ActionCallback(dialog, 0));
                    } catch (Throwable e) {
                        ErrorLogger.instance.reportSafely(e, true);
                    }
                } catch (Exception e) {
                    ErrorLogger.instance.reportSafely(e, true);
                }
                break;
            }
            case 2: {
                try {
                    AlertDialog dialog = fragment.coinDetailDialog;
                    try {
                        fragment.showCoinConvertToDiamondPopup(fragment.updateUserActivity, fragment, new ActionCallback(dialog, 1));
                    } catch (Throwable e) {
                        ErrorLogger.instance.reportSafely(e, true);
                    }
                } catch (Exception e) {
                    ErrorLogger.instance.reportSafely(e, true);
                }
                break;
            }
            case 3: {
                try {
                    try {
                        Intent intent = new Intent(fragment.updateUserActivity, BalanceTrnActivity.class);
                        intent.putExtra("transactionType", "coin");
                        fragment.updateUserActivity.startActivity(intent);
                    } catch (Throwable e) {
                        ErrorLogger.instance.reportSafely(e, true);
                    }
                } catch (Exception e) {
                    ErrorLogger.instance.reportSafely(e, true);
                }
                break;
            }
            case 4: {
                try {
                    SessionState session = SessionState.instance;
                    // Photo validation opens only when the current user has at least one profile
                    // image. A null or zero-length array shows the profile photo dialog instead.
                    if (session.currentUser.getProfileImages() != null && session.currentUser.getProfileImages().length != 0) {
                        Intent intent = new Intent(fragment.updateUserActivity, PhotoValidatorActivity.class);
                        fragment.updateUserActivity.startActivity(intent);
                    } else {
                        DialogManager.instance.showProfilePhotoDialog();
                    }
                } catch (Exception e) {
                    ErrorLogger.instance.reportSafely(e, true);
                }
                break;
            }
            case 5: {
                try {
                    Intent intent = new Intent(fragment.updateUserActivity, ThemeActivity.class);
                    fragment.updateUserActivity.startActivity(intent);
                } catch (Exception e) {
                    ErrorLogger.instance.reportSafely(e, true);
                }
                break;
            }
            case 6: {
                try {
                    AccountFragment.showConvertToVipDialog(fragment, fragment.coinDetailDialog);
                } catch (Exception e) {
                    ErrorLogger.instance.reportSafely(e, true);
                }
                break;
            }
            case 7: {
                try {
                    // The flag is set before updateUserEarnings runs, so the refresh already sees
                    // it as true.
                    SessionState.instance.earningsReloadNeeded = true;
                    fragment.updateUserEarnings(fragment);
                } catch (Exception e) {
                    ErrorLogger.instance.reportSafely(e, true);
                }
                break;
            }
            // Reached by any action code outside 0 to 7, for example 8 or -1.
            default: {
                try {
                    AccountFragment.showDiamondDetailDialog(fragment);
                } catch (Exception e) {
                    ErrorLogger.instance.reportSafely(e, true);
                }
            }
        }

    }
}
