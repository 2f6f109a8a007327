/*
 * Handles clicks whose effect is picked by an action code fixed at construction. Code 5 dismisses
 * an AlertDialog that the clicked view carries as its tag. Codes 12, 15, 16, 20 and 21 close the
 * coin status dialog through a static call. Every other code does nothing, including any value
 * outside 0 to 21. Any exception from a dismissal goes to the crash reporter instead of leaving
 * the click handler.
 */
package app.util;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.base2.CoinStatusDialog;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; it is final, so one instance keeps the same behavior for its
     * whole life.
     */
    public final int actionType;

    public ActionClickListener(int actionType) {
        this.actionType = actionType;
    }

    private final void onEmptyAction9(View view) {
    }

    private final void onEmptyAction2(View view) {
    }

    private final void onEmptyAction13(View view) {
    }

    private final void onEmptyAction10(View view) {
    }

    private final void onEmptyAction15(View view) {
    }

    private final void onEmptyAction14(View view) {
    }

    private final void onEmptyAction16(View view) {
    }

    private final void onEmptyAction5(View view) {
    }

    private final void onEmptyAction6(View view) {
    }

    private final void onEmptyAction7(View view) {
    }

    private final void onEmptyAction1(View view) {
    }

    private final void onEmptyAction12(View view) {
    }

    private final void onEmptyAction8(View view) {
    }

    private final void onEmptyAction17(View view) {
    }

    private final void onEmptyAction11(View view) {
    }

    private final void onEmptyAction3(View view) {
    }

    private final void onEmptyAction4(View view) {
    }

    @Override
    public final void onClick(View view) {
        // Each branch that acts returns right after its work, so no case falls into the next. The
        // grouped empty cases and the default just return.
        switch(this.actionType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return;
            case 5:
                // the dialog to close is carried in the view's tag
                try {
                    // A view with no tag is ignored. A tag that is not an AlertDialog throws
                    // ClassCastException, which the catch below reports.
                    if (view.getTag() != null) {
                        ((AlertDialog) view.getTag()).dismiss();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                return;
            case 12:
                try {
                    // The call is static, so no dialog reference is needed here. Codes 15, 16, 20
                    // and 21 repeat this call with the same error handling.
                    CoinStatusDialog.dismissDialog();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 13:
            case 14:
                return;
            case 15:
                try {
                    CoinStatusDialog.dismissDialog();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 16:
                try {
                    CoinStatusDialog.dismissDialog();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 17:
            case 18:
            case 19:
                return;
            case 20:
                try {
                    CoinStatusDialog.dismissDialog();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            case 21:
                try {
                    CoinStatusDialog.dismissDialog();
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return;
            default:
                return;
        }
    }
}
