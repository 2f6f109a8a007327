/*
 * Hosts the drawing overlay for a live broadcast. initDrawing creates a DrawingController bound to
 * this view on first use, then wires its canvas, dialog, listeners and size seek bar, and for
 * video broadcasts switches the camera to the GRAPHIC filter. Once the controller exists,
 * dispatchDrawingTouch forwards touches to its canvas and onLayout places the first child and the
 * size indicator. Both do nothing until initDrawing has run. Every step reports exceptions through
 * CrashReporter instead of throwing them.
 */
package com.mobile.eris.drawing;

import app.util.AppUtils;
import app.util.CrashReporter;

import app.broadcast.LiveBroadcaster;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.seu.magicfilter.utils.MagicFilterType;

import drawing.DrawingController;
import drawing.SaveCallback;

public class PaintView extends ViewGroup
{
    /**
     * Null until the first initDrawing call; later calls reuse the same controller, so its views
     * and seek bar state carry over.
     */
    public DrawingController canvasController;
    
    public PaintView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public final void initDrawing(LiveVideoBroadcastActivity activity)
    {
        if (canvasController == null) {
        	canvasController = new DrawingController(activity, this);      	
        }
        DrawingController controller = canvasController;
        LiveVideoBroadcastActivity hostActivity = controller.activity;
        try {
            controller.canvas = (DrawingCanvas) hostActivity.findViewById(R.id.broadcast_drawingcanvas);
            // Audio-only broadcasts have no camera feed, so the filter switch is skipped and only
            // the overlay is shown.
            if (!hostActivity.getBroadcaster().audioOnly) {
                LiveBroadcaster broadcaster = hostActivity.getBroadcaster();
                // Resolving the enum by its own name yields GRAPHIC itself; Enum.valueOf throws
                // rather than returning null.
                MagicFilterType type = MagicFilterType.valueOf(MagicFilterType.GRAPHIC.name());
                if (type != null) {
                    broadcaster.publisher.switchCameraFilter(type, null);
                }
            }
            controller.canvas.setVisibility(View.VISIBLE);
            controller.paintView.setVisibility(View.VISIBLE);
            Dialog dialog = controller.dialog;
            if (dialog != null) {
                dialog.show();
            }
            // initViews runs before prepare and before the listeners are attached. An exception at
            // any step is reported and the later steps are skipped, so the overlay can be visible
            // without being wired.
            controller.initViews();
            controller.canvas.prepare();
            DrawingCanvas canvas = controller.canvas;
            canvas.setOnTouchListener(canvas.touchListener);
            controller.canvas.setOnDrawingListener(new SaveCallback(controller));
            // first start: default stroke size and range
            if (controller.sizeSeekBar.getProgress() == 0) {
                // A progress of 0 is the only sign of a first start, so a size the user has set to
                // 0 is reset to 20 on the next call.
                controller.sizeSeekBar.setProgress(20);
                controller.sizeSeekBar.setMax(500);
            }
        }
        catch (Exception ex) {
            CrashReporter.instance.reportSafely(ex, true);
        }
    }
    
    /**
     * Sends the event to the drawing canvas first, whatever skipSuper is. With skipSuper true it
     * returns false and the normal ViewGroup dispatch never runs; otherwise the ViewGroup result
     * is returned. A failure in the canvas is reported and does not stop the normal dispatch.
     */
    public final boolean dispatchDrawingTouch(MotionEvent event, boolean skipSuper)
    {
        if (canvasController != null) {
            try {
                canvasController.canvas.dispatchTouchEvent(event);
            }
            catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        }
        return skipSuper ? false : super.dispatchTouchEvent(event);
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // No child is laid out until initDrawing has created the controller.
        DrawingController controller = canvasController;
        if (controller != null) {
            PaintView paintView = controller.paintView;
            try {
                // Only the first child is measured with AT_MOST specs and laid out to fill this
                // view; the size indicator is positioned separately below.
                if (paintView.getChildCount() > 0) {
                    View child = paintView.getChildAt(0);
                    child.measure(View.MeasureSpec.makeMeasureSpec(paintView.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(paintView.getMeasuredHeight(), View.MeasureSpec.AT_MOST));
                    child.layout(0, 0, paintView.getMeasuredWidth(), paintView.getMeasuredHeight());
                    // center the size indicator horizontally, 30dp above the seek bar
                    int indicatorHeight = controller.previewImage.getMeasuredHeight();
                    int indicatorWidth = controller.previewImage.getMeasuredWidth();
                    // Example: a width of 1080 and an indicator width of 80 give left = 540 - 40 =
                    // 500.
                    int left = paintView.getMeasuredWidth() / 2 - indicatorWidth / 2;
                    int[] location = new int[2];
                    controller.sizeSeekBar.getLocationOnScreen(location);
                    // layout() takes coordinates relative to this view, so both screen positions
                    // are read and the view's own origin is subtracted.
                    int[] origin = new int[2];
                    paintView.getLocationOnScreen(origin);
                    // Uses the seek bar's y relative to this view. Example: y 1500, 30dp at density 2 (60px),
                    // indicator height 40 gives top = 1500 - 60 - 20 = 1420.
                    int top = location[1] - origin[1] - AppUtils.dpToPx(controller.activity, 30) - indicatorHeight / 2;
                    controller.previewImage.layout(left, top, indicatorWidth + left, indicatorHeight + top);
                }
            }
            catch (Exception ex) {
                CrashReporter.instance.reportSafely(ex, true);
            }
        }
    }
}
