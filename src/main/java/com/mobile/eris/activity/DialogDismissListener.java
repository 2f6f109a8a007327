/*
 * Closes a dialog when one of its buttons is pressed. Every mode dismisses it except modes 7 and
 * 8, which cancel it instead, and mode 9 alone wraps the dismiss in a try and reports failures to
 * CrashReporter.
 */
package com.mobile.eris.activity;

import android.content.DialogInterface;

import app.util.CrashReporter;

/**
 * dialog standart cancel olayı
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener
{
    /**
     * mode only chooses between dismiss and cancel; values outside 0 to 11 fall to default and
     * dismiss.
     */
    public final int mode;

    public DialogDismissListener(int mode)
    {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch(mode)
        {
            case 0:
                dialog.dismiss();
                break;

            case 1:
                dialog.dismiss();
                break;

            case 2:
                dialog.dismiss();
                break;

            case 3:
                dialog.dismiss();
                break;

            case 4:
                dialog.dismiss();
                break;

            case 5:
                dialog.dismiss();
                break;

            case 6:
                dialog.dismiss();
                break;

            case 7:
                // cancel differs from dismiss in that Android notifies the dialog's
                // OnCancelListener, if one is set, before dismissing it; modes 7 and 8 are the
                // only ones that trigger it.
                dialog.cancel();
                break;

            case 8:
                dialog.cancel();
                break;

            case 9:

                try
                {
                    dialog.dismiss();
                }

                //çökme
                catch(Exception e)
                {
                    CrashReporter.instance.reportSafely(e, true);
                }

                break;

            case 10:
                dialog.dismiss();
                break;

            case 11:
                dialog.dismiss();
                break;

            //default dialog
            default:
                dialog.dismiss();
                break;
        }
    }
}
