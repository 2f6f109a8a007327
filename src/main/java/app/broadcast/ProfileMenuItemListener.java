/*
 * Handles a profile popup menu for one user in a BroadcastPanel. The two top list items open lists
 * by code. The suspend, warn and delete report items ask ProfileActions.confirmModeration to
 * confirm, with a ReportRunnable whose kind sets the code sent afterwards. Terminate-live and
 * remove-from-group show yes/no dialogs routed to DeleteDialogListener kinds 1 and 0. The groups
 * item opens GroupListActivity for the user. The method returns false for every item.
 */
package app.broadcast;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import app.util.AppUtils;
import app.util.CrashReporter;
import com.mobile.android.eris.R;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.model.Booking;
import com.mobile.eris.profile.ProfileActions;

public final class ProfileMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final Booking user;
    public final BroadcastPanel profilePage;

    /**
     * When true, remove-from-group shows a toast instead of a confirmation dialog.
     */
    public final boolean isGroupOwner;

    public ProfileMenuItemListener( BroadcastPanel profilemenuiteml, boolean isGroupOwner, Booking user) {
        this.profilePage = profilemenuiteml;

        this.isGroupOwner = isGroupOwner;
        this.user = user;

    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {

                // Starts as "D", and the delete branch passes this default unchanged.
                String replyCode = "D";
                switch (menuItem.getItemId()){
                    case R.id.profile_menu_top_gamers:
                            // "TGE" and "TDI" are the list codes handed to openTopList for the top
                            // gamers and top diamonds lists.
                            BroadcastPanel.openTopList(profilePage, this.user, "TGE");
                        break;
                    case R.id.profile_menu_top_diamonds:
                            BroadcastPanel.openTopList(profilePage, this.user, "TDI");
                        break;
                     case R.id.profile_menu_report_suspend:
                            replyCode = "S";
                               // The code passed here and the code ReportRunnable kind 0 later
                               // sends are both "S".
                               ProfileActions.instance.confirmModeration(this.user, replyCode, new ReportRunnable(this,  0));
                        break;
                    case R.id.profile_menu_report_warnlive:
                            replyCode ="W";
                             // Kind 1 sends "W" after confirmation, matching the code given here.
                             ProfileActions.instance.confirmModeration(this.user, replyCode, new ReportRunnable(this,  1));
                        break;
                     case  R.id.profile_menu_report_delete:
                            // Delete uses the default "D" and ReportRunnable kind 2.
                            ProfileActions.instance.confirmModeration(user, replyCode, new ReportRunnable(this,  2));
                        break;
                       case R.id.profile_menu_report_terminatelive: {
                                AlertDialog.Builder builder = new AlertDialog.Builder(profilePage.activity, R.style.RoundedDialog);

                                // Yes goes to DeleteDialogListener kind 1 and no goes to
                                // DismissListener kind 3; nothing is shown if the activity is
                                // finishing.
                                builder.setPositiveButton(AppUtils.getString(R.string.general_yes), new DeleteDialogListener(this, 1))
                                        .setNegativeButton(AppUtils.getString(R.string.general_no), new DismissListener(3));
                                if (!profilePage.activity.isFinishing()) {
                                    AlertDialog alert = builder.setTitle(AppUtils.getString(R.string.general_confirmation))
                                            .setMessage(
                                                    AppUtils.decodeString(
                                                            "dDVk3u4dFqHaPLygNVGZYuHmE6wh1Go2tBiHQKRVbHsQwtdQcJLCuw=="
                                                    ).concat("?")).create();
                                    alert.show();
                                }
                            break;
                       }
                    case R.id.profile_menu_report_removefromgroup:
                        try {
                            // A group owner cannot be removed, so only non-owners get the
                            // confirmation.
                            if (!this.isGroupOwner) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(profilePage.activity, R.style.RoundedDialog);

                                // Yes goes to DeleteDialogListener kind 0 and no goes to
                                // DismissListener kind 2; errors here are reported instead of
                                // thrown.
                                builder.setPositiveButton(AppUtils.getString(R.string.general_yes), new DeleteDialogListener(this, 0))
                                        .setNegativeButton(AppUtils.getString(R.string.general_no), new DismissListener(2));
                                if (!profilePage.activity.isFinishing()) {
                                    AlertDialog alert = builder.setTitle(AppUtils.getString(R.string.general_confirmation))
                                            .setMessage(AppUtils.getString(R.string.broadcast_group_member_remove_confirm)).create();
                                    alert.show();
                                }
                            } else {
                                this.profilePage.activity.showToast("You can not do this operation for group owner");
                            }
                        } catch (Exception err) {
                           CrashReporter.instance.reportSafely(err, true);
                        }
                        break;
                    case R.id.profile_menu_groups:
                        Intent intent = new Intent(profilePage.activity, GroupListActivity.class);
                        // Passes the booking id as PROFILE_ID and the string "true" as
                        // MEMBER_GROUPS.
                        intent.putExtra("PROFILE_ID", this.user.getBookingId());
                        intent.putExtra("MEMBER_GROUPS", "true");
                        profilePage.activity.startActivity(intent);
                        break;
                }

        return false;
    }
}
