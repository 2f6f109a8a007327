/*
 * Handles RouletteDialog button clicks by kind. Kind 0 spins the wheel, kind 1 closes the dialog
 * and queues and sends the won rewards, and other kinds only dismiss the dialog.
 */
package app.broadcast;

import android.view.View;

import app.util.CrashReporter;

import java.util.Random;
import java.util.Stack;

public final class WheelClickListener implements View.OnClickListener{
	   public final RouletteDialog wheel;
    public final int kind;
	
	public WheelClickListener(RouletteDialog wheel, int kind){
		this.kind = kind;
		this.wheel = wheel;
	}

	@Override
	public final void onClick(View v){
        switch(this.kind){
            case 0:{
                RouletteDialog rd = wheel;

                try {
                    // Reduces the old angle to 0..359 and picks a new degree from 720 to 1079, so
                    // each spin turns at least two full rounds; for example, nextInt returning 45
                    // gives 765. The trial count then goes up by one before spin() runs.
                    rd.state.degreeOld = rd.state.degree % 360;
                    rd.state.degree = new Random().nextInt(360) + 720;
                    rd.state.currentTrial = rd.state.currentTrial + 1;
                    rd.spin();
                } catch (Exception err) {
                    CrashReporter.instance.reportSafely(err, true);
                }
                break;
            }
            case 1:
            {
                RouletteDialog rd = wheel;
                try {
                    rd.dialog.dismiss();
                    // A fresh stack per click; each gift is pushed through pushHalvedReward once
                    // per success, so success1 = 2 and success2 = 0 push gift1 twice and gift2
                    // never.
                    rd.rewardStack = new Stack();
                    int i;
                    for (i = 0; i < rd.state.success1; ++i) {
                        RouletteDialog.pushHalvedReward(rd, rd.state.gift1);
                    }

                    for (i = 0; i < rd.state.success2; ++i) {
                        RouletteDialog.pushHalvedReward(rd, rd.state.gift2);
                    }

                    for (i = 0; i < rd.state.success3; ++i) {
                        RouletteDialog.pushHalvedReward(rd, rd.state.gift3);
                    }

                    for (i = 0; i < rd.state.success4; ++i) {
                        RouletteDialog.pushHalvedReward(rd, rd.state.gift4);
                    }

                    // Only when something was queued does it hide the "gift" bottom layout and
                    // send the popped reward.
                    if (rd.rewardStack.size() > 0) {
                        rd.activity.broadcastController.setBottomLayoutVisible("gift", false);
                        RouletteDialog.sendPoppedReward(rd);
                    }
                } catch (Exception err) {
                    CrashReporter.instance.reportSafely(err, true);
                }
                break;
            }
            case 2:
            {
                RouletteDialog rd = wheel;
                // Kind 2 and the default branch only dismiss, without the crash reporting used by
                // the other branches.
                rd.dialog.dismiss();
            }
            break;
            default:
            {
                RouletteDialog rd = wheel;

                    rd.dialog.dismiss();

            }
        }

	}

}
