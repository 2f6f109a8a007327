/*
 * Turns the speakerphone off while a wired headset is plugged in and on otherwise, and passes
 * volume-change broadcasts to HeadsetAudioReceiver while LiveVideoBroadcastActivity is the current
 * activity.
 */
package com.mobile.eris.alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.common.ActivityStateManager;

import app.dialogs.HeadsetAudioReceiver;

public class MusicIntentReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {


			int state = intent.getIntExtra("state", -1);
		    AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);


			
		    // The state extra is 0 on unplug and 1 on plug; a missing extra gives -1 and falls to
		    // the default branch, which turns the speaker on.
		    switch (state) {
		    case 0:

		        audioManager.setSpeakerphoneOn(true);

		        //headset was unplugged
		        break;
		    case 1:


		        audioManager.setSpeakerphoneOn(false);
		        //headset was plugged in
		        break;
		    default:


		        audioManager.setSpeakerphoneOn(true);
		       
		    }
		}
		
		else if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {

			
			BaseActivity currentActivity=ActivityStateManager.getInstance().getCurrentActivity();
			
			if(currentActivity instanceof LiveVideoBroadcastActivity){
				
				
				new HeadsetAudioReceiver().onReceive(ctx, intent);
			}

	
			
		}
	}
}
