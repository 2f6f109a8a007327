/*
 * Each call builds and shows a new settings dialog for one invitation. The dialog shows the
 * sender's picture, name and location, a checkbox that starts from the stored notify-invitations
 * preference, and a block-sender action. The controller field must be set before use, since it
 * supplies the activity used for layout, theme and colors.
 */
package app.broadcast.invite;

import app.call.ClickDispatcher;

import app.util.AppUtils;

import app.broadcast.EffectsHelper;

import app.base2.PrefsManager;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.model.Booking;
import com.mobile.eris.profile.DialogDismissListener;

public final class InvitationSettingDialog {

    public ContactListController controller;

    public final void showInvitationSettings(Booking data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(controller.activity, R.style.RoundedDialog);
        View layout = controller.activity.getViewFromLayout(R.layout.broadcast_invitation_setting, null);
        // Called only so the controller's contact-list dialog holder exists; the return value is
        // not kept.
        controller.getContactListDialog();

        TextView usernameTextView = layout.findViewById(R.id.broadcast_inv_person_name);
        TextView locationTextView = layout.findViewById(R.id.broadcast_inv_person_location);
        ImageViewObserver avatarImageView = layout.findViewById(R.id.broadcast_inv_person_img);
        usernameTextView.setTextColor(controller.activity.getResources().getColor(R.color.someblack));
        locationTextView.setTextColor(controller.activity.getResources().getColor(R.color.jumbo));
        BroadcastInvitations.bindPerson(data, avatarImageView, usernameTextView, locationTextView);

        LabelWithCheckBox label = layout.findViewById(R.id.inv_setting_notify_invitations);
        // The checkbox starts from the stored preference, and toggling it reports to EffectsHelper
        // with code 21.
        label.setup(null, AppUtils.getString(R.string.inv_setting_notify_invitations),
                PrefsManager.getInstance().beautyStore.isNotifyInvitations(), true);
        label.setResultListener(new EffectsHelper(21));

        // The block-sender handler receives the layout, whose tag, set below, will hold this
        // dialog.
        layout.findViewById(R.id.inv_setting_block_sender).setOnClickListener(new ClickDispatcher(data, 28, layout, false));

        builder.setNegativeButton(R.string.general_cancel, new DialogDismissListener(9));
        builder.setView(layout);
        Dialog dialog = builder.create();
        // The tag is set before show, so handlers given the layout can find the dialog and dismiss
        // it.
        layout.setTag(dialog);
        dialog.show();
    }
}
