/*
 * Drives the checkboxes of a NotifyShareDialog that choose who a share goes to. Codes 0, 5, 9, 10
 * and 11 forward a row tap to a checkbox through performClick, so that checkbox's own listener
 * does the work. Codes 4, 6, 7 and 8 handle broad-target checkboxes; the default code handles the
 * chosen-contacts box, which clears the broad targets when checked. Both kinds then recompute the
 * selection with applySelection. Codes 1 and 3 dismiss dialogs, and code 2 syncs the group-members
 * target before showing the popup.
 */
package app.broadcast;

import android.view.View;
import android.widget.CheckBox;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import app.util.CrashReporter;

public final class FilterClickListener implements View.OnClickListener {
    public final NotifyShareDialog filterMenu;
    public final int action;

    public FilterClickListener(NotifyShareDialog filterMenu, int action) {
        this.action = action;
        this.filterMenu = filterMenu;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                try {
                    filterMenu.chosenContactsCheckbox.performClick();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 1:
                try {
                    filterMenu.chosenDialog.dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 2:
                NotifyShareDialog dialog3 = filterMenu;
                try {
                    BaseActivity activity = dialog3.activity;
                    if (activity instanceof LiveVideoBroadcastActivity) {
                        // Group members are enabled only in a LiveVideoBroadcastActivity whose
                        // broadcast has a group id; in any other activity the earlier value of
                        // groupMembersEnabled is kept.
                        dialog3.groupMembersEnabled = ((LiveVideoBroadcastActivity) activity).broadcastController.groupId != null;
                    }
                    if (dialog3.groupMembersEnabled) {
                        // Boxing makes remove take the value 4 itself; on a List, a plain int
                        // argument would remove by position instead.
                        dialog3.selectedTargets.add(Integer.valueOf(4));
                    } else {
                        dialog3.selectedTargets.remove(Integer.valueOf(4));
                    }
                    // selectedTargets is settled before the popup is shown and before
                    // updateSummary reads it.
                    dialog3.showPopup(view);
                    dialog3.updateSummary();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 3:
                try {
                    filterMenu.contactsDialog.dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 4:
                boolean checked = false;
                try {
                    // Reading the state fails only if the view is not a CheckBox; the tap is then
                    // reported and ignored.
                    checked = ((CheckBox) view).isChecked();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                NotifyShareDialog dialog = filterMenu;
                try {
                    // Checking a broad target clears the chosen-contacts box, so the two kinds of
                    // choice are never both checked. Unchecking leaves that box as it is.
                    if (checked) {
                        dialog.chosenContactsCheckbox.setChecked(false);
                    }

                    // Runs on both check and uncheck, after the box states are settled.
                    NotifyShareDialog.applySelection(dialog);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 5:
                try {
                    filterMenu.groupMembersCheckbox.performClick();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 6:
                boolean checked2 = false;
                try {
                    checked2 = ((CheckBox) view).isChecked();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                NotifyShareDialog dialog2 = filterMenu;
                try {
                    if (checked2) {
                        dialog2.chosenContactsCheckbox.setChecked(false);
                    }

                    NotifyShareDialog.applySelection(dialog2);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 7:
                boolean checked3 = false;
                try {
                    checked3 = ((CheckBox) view).isChecked();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                NotifyShareDialog dialog4 = filterMenu;

                try {
                    if (checked3) {
                        dialog4.chosenContactsCheckbox.setChecked(false);
                    }

                    NotifyShareDialog.applySelection(dialog4);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 8:
                boolean checked4 = false;
                try {
                    checked4 = ((CheckBox) view).isChecked();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                NotifyShareDialog dialog5 = filterMenu;

                try {
                    if (checked4) {
                        dialog5.chosenContactsCheckbox.setChecked(false);
                    }
                    NotifyShareDialog.applySelection(dialog5);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 9:
                try {
                    filterMenu.friendsCheckbox.performClick();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 10:
                try {
                    filterMenu.followersCheckbox.performClick();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 11:
                try {
                    filterMenu.contactsCheckbox.performClick();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                boolean checked5 = false;
                try {
                    checked5 = ((CheckBox) view).isChecked();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return;
                }
                NotifyShareDialog dialog6 = filterMenu;
                try {
                    // Choosing specific contacts clears all four broad targets. setChecked does
                    // not call click listeners, so these changes do not re-enter this listener.
                    if (checked5) {
                        dialog6.friendsCheckbox.setChecked(false);
                        dialog6.followersCheckbox.setChecked(false);
                        dialog6.contactsCheckbox.setChecked(false);
                        dialog6.groupMembersCheckbox.setChecked(false);
                    }
                    NotifyShareDialog.applySelection(dialog6);
                    // The contacts picker opens only when the box ends up checked; unchecking just
                    // reapplies the selection.
                    if (((CheckBox) view).isChecked()) {
                        NotifyShareDialog.showContactsDialog(dialog6, view);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
        }
    }

}
