/*
 * Keeps the dialog's auto-restart repeat flag in step with a radio group: checking the repeat
 * button sets it true, and checking any other button sets it false.
 */
package app.candy2;

import app.util.CrashReporter;

import android.widget.RadioGroup;

import com.mobile.android.eris.R;

public final class RestartRadioListener implements RadioGroup.OnCheckedChangeListener
{
    public final BroadcastCandyDialog owner;

    public RestartRadioListener(BroadcastCandyDialog owner) {

        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        BroadcastCandyDialog safe = this.owner;

        try {
            int group = R.id.candy_config_restart_level_repeat;

            if (i == group) {
                safe.autoRestartConfig.repeat = true;
            } else {
                safe.autoRestartConfig.repeat = false;
            }
        } catch (Exception exception) {
            CrashReporter.instance.reportSafely(exception, true);
        }
    }
}
