package app.candy2;

import app.util.CrashReporter;

import android.app.Dialog;
import android.view.View;

/**
 * One listener for the settings dialog buttons, picked by action. Actions 0 and 1 call
 * applySettings with true or false. Any other value closes the dialog if it is showing and
 * refreshes the game helper. Exceptions are reported on each click.
 */
public final class CandyClickListener implements View.OnClickListener {
   public final int action;
   public final CandySettingsDialog settingsDialog;

   public CandyClickListener(CandySettingsDialog settingsDialog, int action) {
      this.action = action;
      this.settingsDialog = settingsDialog;
   }

   @Override
   public final void onClick(View view) {
      switch (this.action) {
         case 0: {
            CandySettingsDialog settingsDialog = this.settingsDialog;
            try {
               settingsDialog.applySettings(true);
            } catch (Exception e) {
               CrashReporter.instance.reportSafely(e, true);
            }
            return;
         }
         case 1: {
            CandySettingsDialog settingsDialog = this.settingsDialog;
            try {
               settingsDialog.applySettings(false);
            } catch (Exception e) {
               CrashReporter.instance.reportSafely(e, true);
            }
            return;
         }
         default: {
            CandySettingsDialog settingsDialog = this.settingsDialog;
            try {
               Dialog dialog = settingsDialog.dialog;
               if (dialog != null && dialog.isShowing()) {
                  settingsDialog.dialog.dismiss();
               }

               // The refresh runs even when the dialog was not showing.
               settingsDialog.broadcast.activity.broadcastHelper.getGameHelper().refresh();
            } catch (Exception e) {
               CrashReporter.instance.reportSafely(e, true);
            }
            return;
         }
      }
   }
}
