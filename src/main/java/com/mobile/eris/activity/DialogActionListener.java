/*
 * Handles the confirming button of several dialogs, choosing the action by mode and casting target
 * to the type that mode requires. Some modes close an activity and one opens the coin top-up
 * screen. Two modes send numbered actions through MainActivity's action handler, and one sends the
 * app to the background and ends its process. Errors inside each action are reported to
 * CrashReporter instead of being thrown.
 */
package com.mobile.eris.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import app.storage.ImageLoader;
import app.util.CrashReporter;

/**
 * dialog standart action olayı
 */
public final class DialogActionListener implements DialogInterface.OnClickListener
{
    /**
     * Mode fixes the target type: 0 BoostUpProfileActivity, 1 GroupDeleteClickListener, 2
     * BaseMainActivity, 3 PhoneNumberSubmitListener, 4 StoryDefinitionActivity, any other value
     * TelbeLorEditActivity.
     */
    public final int mode;
    public final Object target;

    public DialogActionListener(Object target, int mode)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch(mode)
        {
            case 4:

                // The cast sits outside the try, so a target of the wrong type throws
                // ClassCastException out of onClick rather than being reported.
                final StoryDefinitionActivity activity = (StoryDefinitionActivity)target;

                try
                {
                    // The activity is finished before the dialog is dismissed; if finish throws,
                    // the dismiss is skipped and the dialog stays open.
                    activity.finish();
                    dialog.dismiss();
                }

                //çökme
                catch(Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }

                break;

            //profile boost up
            case 0:

                final BoostUpProfileActivity activity1 = (BoostUpProfileActivity)target;

                try
                {
                    dialog.dismiss();
                    // The dialog is dismissed first, so it is gone even if starting
                    // TopUpCoinsActivity fails.
                    activity1.startActivity(new Intent(activity1, TopUpCoinsActivity.class));
                }

                //çökme
                catch(Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }

                break;

            //check phone number
            case 3:

                final PhoneNumberSubmitListener listener = (PhoneNumberSubmitListener)target;

                // Sends action 25 for the owning PhoneValidatorActivity with the number that
                // PhoneNumberSubmitListener stored in selectedCountry. Throwable is caught here,
                // so errors as well as exceptions are reported.
                try
                {
                    ((ImageLoader)MainActivity.instance.actionHandler).sendAction(listener.activity, 25, true, listener.activity.selectedCountry);
                }

                //çökme
                catch(Throwable e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }

                break;

            default:

                final TelbeLorEditActivity mediaActivity = (TelbeLorEditActivity)target;

                try
                {
                    mediaActivity.finish();
                    dialog.dismiss();
                }

                //çökme
                catch(Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }

                break;

            //group delete listener
            case 1:

                GroupDeleteClickListener listener1 = (GroupDeleteClickListener)target;

                try
                {
                    ((ImageLoader)MainActivity.instance.actionHandler).sendAction(listener1.activity, 100, true);
                }

                //çökme
                catch(Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }

                // Dismiss sits outside the try, so the dialog closes even when sending action 100
                // fails.
                dialog.dismiss();
                break;

            case 2:

                final BaseMainActivity baseActivity = (BaseMainActivity)target;

                //uygulamayı kapat
                try
                {
                    // The task is moved to the back first, and then the current process is killed;
                    // System.exit runs only if killProcess returns.
                    baseActivity.moveTaskToBack(true);
                    Process.killProcess(Process.myPid());
                    System.exit(1);
                }

                //çökme
                catch(Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }
                break;
        }
    }
}
