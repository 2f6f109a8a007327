/*
 * Carries values from the candy settings inputs into BroadcastCandyDialog state. setValue writes
 * the one numeric field chosen by option. onValueChanged stores the auto-restart flag and shows or
 * hides the restart seconds and level rows to match it.
 */
package app.candy2;

import app.util.CrashReporter;

import android.view.View;
import android.view.ViewGroup;

import com.mobile.eris.custom.OnValueChangeListener;

/**
 * Sends a changed value to one settings field chosen by option. Options follow the dialog's
 * inputs (BroadcastCandyDialog.setupValidators): 0 diamonds, 1 time, 2 moves, 3 multi, 4 blueH,
 * 5 orangeV, 6 wrapped; any other writes the key's crush level.
 */
public final class CandyOptionListener implements OnValueChangeListener {
   public final int option;
   public final BroadcastCandyDialog settingsDialog;

   public CandyOptionListener(BroadcastCandyDialog settingsDialog, int option) {
      this.option = option;
      this.settingsDialog = settingsDialog;
   }

   public void setValue(int value) {
      switch (this.option) {
         case 0:
            // Option 0 writes a field on the dialog itself; every other option writes into level.
            this.settingsDialog.unusedCounter = value;
            return;
         case 1:
            this.settingsDialog.level.time = value;
            return;
         case 2:
            this.settingsDialog.level.moveCount = value;
            return;
         case 3:
            this.settingsDialog.level.multiCount = value;
            return;
         case 4:
            this.settingsDialog.level.strideHCount = value;
            return;
         case 5:
            this.settingsDialog.level.strideVCount = value;
            return;
         case 6:
            this.settingsDialog.level.wrappedCount = value;
            return;
         default:
            // Any option outside 0 to 6, negative ones included, lands here.
            this.settingsDialog.level.keyCrushLevel = value;
            return;
      }
   }

   @Override
   public boolean onValueChanged(String key, boolean enabled) {
      BroadcastCandyDialog settingsDialog = this.settingsDialog;
      try {
         settingsDialog.autoRestartConfig.enabled = enabled;
         // the wait options are only visible while auto restart is on
         if (enabled) {
            ((ViewGroup)settingsDialog.restartSecondsView.getParent()).setVisibility(View.VISIBLE);
            settingsDialog.restartLevelGroup.setVisibility(View.VISIBLE);
         } else {
            ((ViewGroup)settingsDialog.restartSecondsView.getParent()).setVisibility(View.GONE);
            settingsDialog.restartLevelGroup.setVisibility(View.GONE);
         }
      } catch (Exception e) {
         CrashReporter.instance.reportSafely(e, true);
      }

      return false;
   }
}
