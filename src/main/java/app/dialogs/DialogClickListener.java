/*
 * One click listener serves two dialog buttons, chosen by which constructor is used. Kind 0 routes
 * the user toward photo validation. Kind 1 dismisses the clicked dialog and then notifies an
 * optional AsyncCallback.
 */
package app.dialogs;

import app.base2.AsyncCallback;
import app.base2.SessionState;
import app.util.CrashReporter;

import android.content.DialogInterface;
import android.content.Intent;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.PhotoValidatorActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
 public final int kind;
 public final Object target;

 @Override
 public final void onClick(DialogInterface dialogInterface, int i) {
  switch (this.kind) {
   case 0:
    BaseActivity baseActivity = (BaseActivity) this.target;
    try {
     // With no photos on the account, the profile photo dialog opens instead of
     // PhotoValidatorActivity. Either way, DialogManager's secondaryDialog is then dismissed, not
     // the clicked dialogInterface.
     if (SessionState.DEFAULT.account.getPhotos() == null || SessionState.DEFAULT.account.getPhotos().length == 0) {
      DialogManager.instance.showProfilePhotoDialog();
     } else {
      baseActivity.startActivity(new Intent(baseActivity, PhotoValidatorActivity.class));
     }
     DialogManager.instance.secondaryDialog.dismiss();
    } catch (Exception e) {
     CrashReporter.instance.reportSafely(e, true);
    }
    return;
   default:
    try {
     // The dialog is dismissed before the callback runs; a null callback only dismisses.
     dialogInterface.dismiss();
     AsyncCallback callback2 = (AsyncCallback) this.target;
     if (callback2 != null) {
      callback2.onSuccesfull();
     }
    } catch (Exception e2) {
     CrashReporter.instance.reportSafely(e2, true);
    }
    return;
  }
 }

 public DialogClickListener(BaseActivity baseActivity) {
  this.kind = 0;
  DialogManager dialogManager = DialogManager.instance;
  this.target = baseActivity;
 }

 public DialogClickListener(AsyncCallback callback2) {
  this.kind = 1;
  this.target = callback2;
 }
}
