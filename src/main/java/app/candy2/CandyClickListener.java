/*
 * Routes clicks in the candy settings dialog by a fixed action code. Code 0 calls moveLevel(true)
 * and code 1 calls moveLevel(false). Any other code closes the preview dialog if it is open and
 * then asks the view factory to arrange the moderator list. Every branch sends exceptions to the
 * crash reporter instead of letting them reach the click dispatch.
 */
package app.candy2;

import app.util.CrashReporter;

import android.app.Dialog;
import android.view.View;

public final class CandyClickListener implements View.OnClickListener {
   public final int action;
   public final BroadcastCandyDialog settingsDialog;

   public CandyClickListener(BroadcastCandyDialog settingsDialog, int action) {
      this.action = action;
      this.settingsDialog = settingsDialog;
   }

   @Override
   public final void onClick(View view) {
      switch (this.action) {
         case 0: {
            BroadcastCandyDialog settingsDialog = this.settingsDialog;
            try {
               settingsDialog.moveLevel(true);
            } catch (Exception e) {
               CrashReporter.instance.reportSafely(e, true);
            }
            return;
         }
         case 1: {
            BroadcastCandyDialog settingsDialog = this.settingsDialog;
            try {
               settingsDialog.moveLevel(false);
            } catch (Exception e) {
               CrashReporter.instance.reportSafely(e, true);
            }
            return;
         }
         default: {
            BroadcastCandyDialog settingsDialog = this.settingsDialog;
            try {
               Dialog dialog = settingsDialog.previewDialog;
               // The preview may never have been created or may already be closed, so it is
               // dismissed only when it exists and is showing.
               if (dialog != null && dialog.isShowing()) {
                  settingsDialog.previewDialog.dismiss();
               }

               settingsDialog.controller.holder.viewFactory.arrangeModeratorList();
            } catch (Exception e) {
               CrashReporter.instance.reportSafely(e, true);
            }
            return;
         }
      }
   }
}
