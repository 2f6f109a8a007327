/*
 * Lets the user drag a video renderer view with a finger and treats a short, still touch as a tap.
 * ACTION_DOWN records the finger's offset from the view's corner, plus the time and position.
 * ACTION_MOVE repositions the view while keeping that offset. On ACTION_UP or ACTION_CANCEL, a
 * touch that moved at most 20 px on each axis within 200 ms sets moved and asks the controller to
 * lay out the video views. Every event is consumed by returning true.
 */
package app.call;

import android.view.MotionEvent;
import android.view.View;

import app.util.CrashReporter;
import app.util.DateUtils;

import com.mobile.eris.custom.CustomSurfaceViewRenderer;

public final class DragTouchListener implements View.OnTouchListener {

    public float dragOffsetX, dragOffsetY;
    public long downTime;
    public boolean moved;
    public final CustomSurfaceViewRenderer view;
    public float upX, upY, downX, downY;
    public final MediaCallController call;

    public DragTouchListener(MediaCallController call, CustomSurfaceViewRenderer view) {
        this.call = call;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        try {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // The offset keeps the grabbed point under the finger: raw x 300 over view x
                    // 250 gives 50, so a later raw x of 400 puts the view at 350.
                    dragOffsetX = event.getRawX() - view.getX();
                    dragOffsetY = event.getRawY() - view.getY();

                    downTime = DateUtils.currentTimeMillis();
                    moved = false;

                    downX = event.getRawX();
                    downY = event.getRawY();

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Once a tap has set moved, drags are ignored until the next ACTION_DOWN
                    // clears it.
                    if (!moved) {
                        int moveX = (int) (event.getRawX() - dragOffsetX);
                        int moveY = (int) (event.getRawY() - dragOffsetY);
                        view.setX(moveX);
                        view.setY(moveY);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    if (!moved) {
                        upX = event.getRawX();
                        upY = event.getRawY();

                        float deltaX = Math.abs(downX - upX);
                        float deltaY = Math.abs(downY - upY);

                        // A short touch without movement counts as a tap
                        if (deltaX > 20 || deltaY > 20 || DateUtils.currentTimeMillis() - downTime > 200)
                            return true;

                        // Reached only for a tap. For example, a touch down at 100 and up at 115
                        // within 200 ms is within the 20 px limit.
                        moved = true;
                        call.layoutVideoViews();
                    }

                    break;
            }

        } catch (Exception er) {
            CrashReporter.instance.reportSafely(er, true);
        }

        return true;
    }
}
