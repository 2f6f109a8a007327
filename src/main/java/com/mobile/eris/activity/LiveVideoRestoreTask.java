/*
 * Runnable with two behaviours chosen by kind. Kind 0 posts a UiTaskRunnable of kind 4 onto the
 * broadcast activity's UI thread. Any other kind waits 153 ms and then brings the existing
 * broadcast activity back to the front, with a toast, but only if the main activity is on top, the
 * mirror view is hidden and the broadcast activity is not finishing.
 */
package com.mobile.eris.activity;

import android.app.Activity;
import android.content.Intent;

import app.base2.ActivityStack;
import app.util.AppUtils;
import app.util.CrashReporter;

public final class LiveVideoRestoreTask implements Runnable 
{
	public final LiveVideoBroadcastActivity activity;
	public final int kind;
	
	public LiveVideoRestoreTask(LiveVideoBroadcastActivity c, int kind)
	{
		this.kind = kind;  this.activity = c;
	}
	
	@Override
	public final void run() 
	{
		switch(kind)
		{
			case 0:
			{
				activity.runOnUiThread(new UiTaskRunnable(this, 4));
				break;
			}
			default:
			{
				LiveVideoBroadcastActivity c = activity;
				try
				{
					// This sleep blocks the calling thread, so this branch belongs on a worker
					// thread, not the UI thread.
					AppUtils.sleep(153);
					Activity top = ActivityStack.getTopActivity();
					if (top instanceof MainActivity && !LiveVideoBroadcastActivity.isMirrorViewVisible() && !c.isFinishing()) 
					{
						Intent i = new Intent(c, LiveVideoBroadcastActivity.class);
						// REORDER_TO_FRONT brings back the existing instance instead of creating a
						// second one.
						i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						c.startActivity(i);
						c.showToast("Live stream state restored");
			        }
				}
				catch (Exception e)
				{
					CrashReporter.instance.reportSafely(e, true);
				}
				break;
			}
		}
	}
}
