/*
 * Serves many unrelated dialogs with one click listener, choosing the work by the action code
 * given to the constructor and casting target and arg to whatever that branch expects. The
 * branches commit translator settings, remove a view from an edit panel, pass entered text to a
 * drawing canvas, store a "No" preference, or rewrite a stored archive list and its adapter.
 * Action 3 and the default branch cancel the dialog and post a runnable built with this handler
 * after 100 ms. Most branches catch their failures and report them through CrashReporter instead
 * of throwing.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.TelbeLorEditActivity;
import com.mobile.eris.drawing.DrawingCanvas;

import app.broadcast.game.ArchiveAdapter;
import app.broadcast.game.GameActionRunnable;
import app.call.UiTaskRunnable;
import app.dialogs.DialogManager;
import app.drawing.DrawingToolbar;
import app.mediaedit.ZoomController;
import app.storage.ImageLoader;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;
import drawing.DrawingController;

public final class DialogClickHandler implements DialogInterface.OnClickListener {

    /**
     * action selects the onClick branch, and target and arg are untyped, so each caller must pass
     * the objects that the chosen branch casts them to.
     */
    public final int action;
    public final Object target;
    public final Object arg;

    public DialogClickHandler(Object target, Object arg, int action) {
        this.action = action;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0: {
                try {
                    ChatTranslatorPanel.commitSettings((ChatTranslatorPanel) target, (Boolean) arg);
                    dialog.dismiss();
                } catch (Throwable ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case 1: {
                final View deleted = (View) arg;
                ViewGroup vg = null;
                try {
                    vg = (ViewGroup) deleted.getParent();
                } catch (Exception e) {
                    // If the parent cannot be read, the branch stops before it touches the panel
                    // or the dialog.
                    CrashReporter.instance.reportSafely(e, true);
                    break;
                }
                final ZoomController panel = (ZoomController) target;
                try {
                    // A view with no parent is not removed, but the dialog is still dismissed and
                    // the tool panel is still hidden.
                    if (vg != null) {
                        vg.removeView(deleted);
                        panel.onViewRemoved(deleted);
                    }
                    dialog.dismiss();
                    TelbeLorEditActivity activity = panel.activity;
                    if (activity != null) activity.hideToolPanel();
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case 2: {
                final EditText content = (EditText) arg;
                int count = 0;
                try {
                    // This is the length of the trimmed text, so a whitespace-only entry such as "
                    // " gives 0 and takes the else branch.
                    count = content.getText().toString().trim().length();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    break;
                }
                final DrawingToolbar toolbar = (DrawingToolbar) target;
                try {
                    if (count > 0 && content.getText().toString().trim().length() > 0) {
                        // Non-empty input sets operation 4 and stores the trimmed text on the
                        // canvas, with a size of 40 dp converted for toolbar.activity.
                        toolbar.canvas.setCurrentOperation(4);
                        DrawingCanvas canvas = toolbar.canvas;
                        final String text = content.getText().toString().trim();
                        int textSize = AppUtils.dpToPx(toolbar.activity, 40);
                        canvas.text = text;
                        canvas.textSize = textSize;
                    } else {
                        ((DrawingToolbar) target).canvas.setCurrentOperation(0);
                        dialog.cancel();
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case 3: {
                dialog.cancel();
                // new Handler() binds to the calling thread's Looper, so the UiTaskRunnable built
                // with code 15 runs on that thread about 100 ms after the cancel.
                new Handler().postDelayed(new UiTaskRunnable(this, 15), 100);
                break;
            }
            case 4: {
                try {
                    // Stores "No" under the key passed as arg, then closes the DialogManager's
                    // warning dialog.
                    MainActivity ma = (MainActivity) CallbackTask.getInstance().payload;
                    ((ImageLoader) ma.loaderHolder.loader).putString((String) arg, "No");
                    ((DialogManager) target).warningDialog.dismiss();
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            case 5: {
                final String removed = (String) arg;
                ArchiveAdapter row = (ArchiveAdapter) target;
                try {
                    MainActivity ma = (MainActivity) CallbackTask.getInstance().payload;
                    ImageLoader loader = (ImageLoader) ma.loaderHolder.loader;
                    // Reads the stored string for the row's archivePrefix, asks the game to strip
                    // the removed question part from it, and then either drops the result or
                    // writes it back.
                    String gameSettings = loader.getString(row.archivePrefix);
                    gameSettings = row.game.removeQuestionPart(gameSettings, removed);

                    // When nothing is left, the stored key and the item list are both cleared and
                    // the row's dialog is closed.
                    if (AppUtils.isBlank(gameSettings)) {
                        loader.remove(row.archivePrefix);
                        row.items = null;
                        row.dialog.dismiss();
                    } else {
                        loader.putString(row.archivePrefix, gameSettings);
                        // The new array is one shorter and keeps every item whose text differs
                        // from removed; for items {a, b, c} with b removed, it becomes {a, c}.
                        String[] newarray = new String[row.items.length - 1];
                        int index = 0;
                        int count = row.items.length;
                        for (int i = 0; i < count; i++) {
                            if (!removed.equals(row.items[i].toString())) {
                                newarray[index] = row.items[i].toString();
                                index++;
                            }
                        }
                        row.items = newarray;
                    }

                    // The adapter is notified in both cases, so the list matches the new items or
                    // the cleared ones.
                    row.notifyDataSetChanged();
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                // The clicked dialog is dismissed even when the update above threw.
                dialog.dismiss();
                break;
            }
            case 6: {
                // Same flow as action 2, except the target is a DrawingController rather than a
                // DrawingToolbar.
                final EditText content = (EditText) arg;
                int count = 0;
                try {
                    count = content.getText().toString().trim().length();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                    break;
                }
                final DrawingController toolbar = (DrawingController) target;
                try {
                    if (count > 0 && content.getText().toString().trim().length() > 0) {
                        toolbar.canvas.setCurrentOperation(4);
                        DrawingCanvas canvas = toolbar.canvas;
                        final String text = content.getText().toString().trim();
                        int textSize = AppUtils.dpToPx(toolbar.activity, 40);
                        canvas.text = text;
                        canvas.textSize = textSize;
                    } else {
                        ((DrawingController) target).canvas.setCurrentOperation(0);
                        dialog.cancel();
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.reportSafely(ex, true);
                }
                break;
            }
            default: {
                // Any other action cancels the dialog and posts a GameActionRunnable with code 16
                // on the current Looper after 100 ms.
                dialog.cancel();
                new Handler().postDelayed(new GameActionRunnable(this, 16), 100);
            }
        }
    }

}
