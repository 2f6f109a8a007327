/*
 * Gesture listener that selects the most recently drawn shape on a long press. It reads and writes
 * static state on DrawingCanvas: the shapes list, the stroke size, and the selected index and
 * shape. A hit saves the current stroke size, sets it to 20, vibrates, and marks the last shape as
 * selected. A miss, a null list or an empty list changes nothing but the stored touch point.
 */
package drawing;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.util.CrashReporter;

import com.mobile.eris.drawing.DrawingCanvas;

public final class ShapeSelector extends GestureDetector.SimpleOnGestureListener {
  /**
   * Coordinates of the latest long press, truncated to int and kept after the handler returns.
   */
  public int touchX;
  public int touchY;
  public final DrawingCanvas canvas;

  public ShapeSelector(DrawingCanvas canvas) {
    this.canvas = canvas;
  }

  /**
   * Returning true claims double taps, with no other effect.
   */
  @Override
  public final boolean onDoubleTap(MotionEvent e) {
    return true;
  }

  @Override
  public final void onLongPress(MotionEvent e) {
    try {
      touchX = (int) e.getX();
      touchY = (int) e.getY();
      if (DrawingCanvas.shapes != null) {
        if (DrawingCanvas.shapes.size() > 0) {
          // only the most recently drawn shape can be selected
          Object obj = DrawingCanvas.shapes.get(DrawingCanvas.shapes.size() - 1);
          if (obj instanceof CircleShape) {
            CircleShape circle = (CircleShape) obj;
            // inside when the distance to the center does not exceed the radius
            double distance = Math.sqrt(Math.pow(circle.y - touchY, 2.0)
                + Math.pow(circle.x - touchX, 2.0));
            // Example: center (100, 100), radius 50, touch (130, 140) gives a distance of exactly
            // 50, which still selects because the test is inclusive.
            if (distance <= circle.radius) {
              DrawingCanvas.previousStrokeSize = DrawingCanvas.strokeSize;
              DrawingCanvas.strokeSize = 20;
              canvas.vibrator.vibrate(200L);
              DrawingCanvas.selectedIndex = DrawingCanvas.shapes.size() - 1;
              DrawingCanvas.selectedShape =
                  (CircleShape) DrawingCanvas.shapes.get(DrawingCanvas.selectedIndex);
            }
          } else if (obj instanceof RectShape) {
            RectShape rect = (RectShape) obj;
            // The bounds are strict, so a touch exactly on an edge does not select.
            if (rect.left < touchX && touchX < rect.right && rect.top < touchY && touchY < rect.bottom) {
              DrawingCanvas.previousStrokeSize = DrawingCanvas.strokeSize;
              DrawingCanvas.strokeSize = 20;
              canvas.vibrator.vibrate(200L);
              DrawingCanvas.selectedIndex = DrawingCanvas.shapes.size() - 1;
              DrawingCanvas.selectedShape =
                  (RectShape) DrawingCanvas.shapes.get(DrawingCanvas.selectedIndex);
            }
          } else if (obj instanceof OvalShape) {
            OvalShape oval = (OvalShape) obj;
            // ellipse equation: (dx / rx)^2 + (dy / ry)^2 < 1
            double radiusX = Math.abs(oval.right - oval.left) / 2.0;
            double radiusY = Math.abs(oval.bottom - oval.top) / 2.0;
            double horizontal = Math.pow(((double) oval.left + oval.right) / 2.0 - touchX, 2.0)
                / Math.pow(radiusX, 2.0);
            if (Math.pow(((double) oval.top + oval.bottom) / 2.0 - touchY, 2.0) / Math.pow(radiusY, 2.0)
                + horizontal < 1.0) {
              DrawingCanvas.previousStrokeSize = DrawingCanvas.strokeSize;
              DrawingCanvas.strokeSize = 20;
              canvas.vibrator.vibrate(200L);
              DrawingCanvas.selectedIndex = DrawingCanvas.shapes.size() - 1;
              DrawingCanvas.selectedShape =
                  (OvalShape) DrawingCanvas.shapes.get(DrawingCanvas.selectedIndex);
            }
          } else if (obj instanceof TextShape) {
            TextShape textShape = (TextShape) obj;
            // text is anchored at its bottom-left corner
            int top = Math.abs(textShape.y - textShape.height);
            int right = Math.abs(textShape.width + textShape.x);
            if (textShape.x < touchX && touchX < right && top < touchY && touchY < textShape.y) {
              DrawingCanvas.previousStrokeSize = DrawingCanvas.strokeSize;
              DrawingCanvas.strokeSize = 20;
              canvas.vibrator.vibrate(200L);
              DrawingCanvas.selectedIndex = DrawingCanvas.shapes.size() - 1;
              DrawingCanvas.selectedShape =
                  (TextShape) DrawingCanvas.shapes.get(DrawingCanvas.selectedIndex);
            }
          }
        }
      }
    } catch (Exception ex) {
      CrashReporter.instance.reportSafely(ex, true);
    }
  }
}
