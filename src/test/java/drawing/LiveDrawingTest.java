package drawing;

import static com.mobile.eris.activity.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.AppDriver;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.drawing.DrawingCanvas;
import com.mobile.eris.drawing.PaintView;
import com.seu.magicfilter.advanced.MagicBeautyFilter;
import com.seu.magicfilter.base.GraphicFilter;

import net.ossrs.yasea.SrsCameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.facefilter.GoLive;

/** The host draws on the live video from the broadcast's bottom menu. */
@RunWith(RobolectricTestRunner.class)
public class LiveDrawingTest {

    @Test
    public void theHostDrawsAStrokeOnTheLiveVideoAndClosesTheDrawing() throws Exception {
        GoLive.prepare("ada@example.com", "Ada Lovelace");
        LiveVideoBroadcastActivity live = GoLive.asHost("ada@example.com");
        // frames follow the clock from here (the chat's smooth scroll no longer keeps the main looper busy)
        ShadowChoreographer.setPaused(true);
        DrawingCanvas.shapes.clear();
        live.findViewById(R.id.broadcast_bottommenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.broadcast_bottom_menu_drawing).performClick();
        waitFor("the drawing", () -> true);
        // with a shared photo or video on the stream, the app asks first: the user says yes
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }

        PaintView paintView = live.findViewById(R.id.broadcast_paintview);
        DrawingCanvas canvas = live.findViewById(R.id.broadcast_drawingcanvas);
        waitFor("the drawing tools", () -> paintView.canvasController != null && paintView.canvasController.initialized);
        assertEquals(AppDriver.describe(live), View.VISIBLE, canvas.getVisibility());
        // the camera draws the canvas over the picture while drawing
        SrsCameraView camera = live.findViewById(R.id.broadcast_surface_view);
        assertTrue(camera.getMagicFilter() instanceof GraphicFilter);

        // a pencil stroke (the first tool) across the video
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 80, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60, 80, 0));
        assertEquals(1, DrawingCanvas.shapes.size());
        assertTrue(DrawingCanvas.shapes.get(0) instanceof StrokePath);

        // a colour picked on the tools' colour chooser (the middle of the hue strip) becomes the brush's
        paintView.findViewById(R.id.drawing_tool_open).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.drawing_color_chooser).performClick();
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        View hue = picker.findViewById(R.id.ambilwarna_viewHue);
        hue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, hue.getMeasuredHeight() / 2f, 0));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(Color.CYAN, canvas.getBrushColorInt());

        // the close button asks first: the user says yes
        paintView.findViewById(R.id.drawing_tool_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog hands the click on after the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(View.GONE, canvas.getVisibility());
        assertEquals(0, DrawingCanvas.shapes.size());
        assertTrue(camera.getMagicFilter() instanceof MagicBeautyFilter);
    }
}
