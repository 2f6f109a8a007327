/*
 * A Runnable that runs one of three fixed actions chosen by the constructor's integer. Code 0 runs
 * the current MainActivity's pending action, code 1 ends the process, and any other value tries to
 * auto-play the broadcast preview.
 */
package app.util;

import app.broadcast.BroadcastPreviewManager;

import com.mobile.eris.activity.MainActivity;
import app.util.AppGlobals.ActivityHelper;

public final class ActionRunnable implements Runnable
{
    public final int action;

    public ActionRunnable(int action)
    {
        this.action = action;
    }

    @Override
    public final void run()
    {
        switch(action) {
            case 0:
                ((MainActivity) ActivityHelper.getInstance().currentActivity).runPendingAction();
                break;
            case 1:
                try
                {
                    Runtime.getRuntime().exit(0);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                break;
            default:
                try
                {
                    BroadcastPreviewManager.getInstance().tryAutoPlay();
                }
                catch(Exception e)
                {
                    CrashReporter.instance.report(e, true);
                }
                break;
        }
    }
}
