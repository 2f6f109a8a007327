package app.candy2;

import app.util.CrashReporter;

import android.view.ViewGroup;

import com.mobile.eris.custom.OnValueChangeListener;

/**
 * Sends a changed value to one settings field chosen by option. Any option outside 0..6 writes
 * multi.
 */
public final class CandyOptionListener implements OnValueChangeListener {
   public final int option;
   public final CandySettingsDialog settingsDialog;

   public CandyOptionListener(CandySettingsDialog settingsDialog, int option) {
      this.option = option;
      this.settingsDialog = settingsDialog;
   }

   /**
    * The value is stored as given, with no range check here.
    */
   public void setValue(int value) {
      switch (this.option) {
         case 0:
            this.settingsDialog.level = value;
            return;
         case 1:
            this.settingsDialog.settings.blueH = value;
            return;
         case 2:
            this.settingsDialog.settings.orangeV = value;
            return;
         case 3:
            this.settingsDialog.settings.vert = value;
            return;
         case 4:
            this.settingsDialog.settings.key = value;
            return;
         case 5:
            this.settingsDialog.settings.time = value;
            return;
         case 6:
            this.settingsDialog.settings.wrapped = value;
            return;
         default:
            this.settingsDialog.settings.multi = value;
            return;
      }
   }

   @Override
   public boolean onValueChanged(String key, boolean enabled) {
      CandySettingsDialog settingsDialog = this.settingsDialog;
      try {
         settingsDialog.autoRestart.enabled = enabled;
         // the wait options are only visible while auto restart is on
         if (enabled) {
            ((ViewGroup)settingsDialog.waitSecondView.getParent()).setVisibility(0);
            settingsDialog.waitLevelGroup.setVisibility(0);
         } else {
            ((ViewGroup)settingsDialog.waitSecondView.getParent()).setVisibility(8);
            settingsDialog.waitLevelGroup.setVisibility(8);
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

      return false;
   }
}
