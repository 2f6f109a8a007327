/*
 * Resizes a dialog's window as the dialog is shown: the stored width and height are written into
 * the stored layout params, those params are then set on the stored window, and any exception is
 * reported rather than thrown.
 */
package app.broadcast;

import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import app.util.AppGlobals.ErrorReporter;

public final class DialogWindowSizer
        implements DialogInterface.OnShowListener
{
    public final WindowManager.LayoutParams params;
    public final int width;
    public final int height;
    public final Window window;

    public DialogWindowSizer(WindowManager.LayoutParams params, int w, int h, Window window)
    {
        this.params = params;
        this.width = w;
        this.height = h;
        this.window = window;
    }

    @Override
    public final void onShow(DialogInterface dialog)
    {
        try
        {
            params.width = width;
            params.height = height;
            window.setAttributes(params);
        }
        catch (Exception ex)
        {
            ErrorReporter.logger.report(ex,true);
        }
    }
}
