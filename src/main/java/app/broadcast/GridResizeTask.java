/*
 * Caps a grid's height at half the screen height and sets its header container to that cap plus 30
 * dp. This happens only when the grid is already taller than the cap. index chooses between two
 * variants, which differ in the trace id and in whether the grid then requests a layout.
 */
package app.broadcast;

import android.view.View;
import android.widget.GridView;

import app.util.AppUtils;
import app.util.CrashReporter;

public final class GridResizeTask implements Runnable {
    public final int index;

    public final View header;
    public final GridView grid;

    public GridResizeTask(final View header, final GridView grid, int index) {
        this.index = index;
        this.header = header;
        this.grid = grid;
    }

    @Override
    public void run() {
        switch (index){
            case 0:
                try {
                    final View grid = this.grid;
                    final View header = this.header;
                    AppUtils.trace(181);
                    // Example: a 2000 px screen gives a 1000 px cap, so a 1400 px grid becomes
                    // 1000 px and, at 3x density, the header becomes 1090 px. A grid's height is 0
                    // before its first layout, so the task has an effect only after layout.
                    int screenHeight = AppUtils.getScreenSize(header.getContext()).y / 2;
                    if (grid.getHeight() > screenHeight) {
                        grid.getLayoutParams().height = screenHeight;
                        int headerContainerPadding = AppUtils.dpToPixels(header.getContext(), 30);
                        header.getLayoutParams().height = (screenHeight + headerContainerPadding);
                        grid.requestLayout();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                }
                break;
            default:
                try {
                    final View grid = this.grid;
                    final View header = this.header;
                    AppUtils.trace(194);
                    int screenHeight = AppUtils.getScreenSize(header.getContext()).y / 2;
                    if (grid.getHeight() > screenHeight) {
                        // Same sizing as case 0, but no layout is requested here.
                        grid.getLayoutParams().height = screenHeight;
                        int headerContainerPadding = AppUtils.dpToPixels(header.getContext(), 30);
                        header.getLayoutParams().height = (screenHeight + headerContainerPadding);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                }
                break;
        }
    }
}
