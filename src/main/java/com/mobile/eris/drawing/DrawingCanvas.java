/*
 * Draws the user's finger drawing into an offscreen bitmap and passes copies of it to a listener.
 * Finished shapes live in the static shapes list, which every instance shares. Undo and redo move
 * the last entry between that list and a private undone list, and each change calls invalidate.
 * onDraw clears the bitmap, redraws every shape and then the path in progress, and shows the
 * bitmap. When the shape count differs from the last one sent, it also hands the listener a copy.
 * Whether a shape is filled or erased is fixed the first time it is drawn.
 */
package com.mobile.eris.drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

import app.ui.TouchDispatcher;
import drawing.BitmapConsumer;
import drawing.CircleShape;
import drawing.OvalShape;
import drawing.RectShape;
import drawing.ShapeSelector;
import drawing.StrokePath;
import drawing.TextShape;

/**
 * The surface drawn on with a finger, over the live video and in the media editor. Freehand
 * strokes (operation 0), erasing (1), text (4), circles (6), rectangles (7) and ovals (8) are kept
 * in one list of shapes; a long press selects the last shape to move it (20). After every change
 * the picture is handed to the drawing listener as a bitmap.
 */
public class DrawingCanvas extends View {
    /**
     * Static, so every DrawingCanvas, including instances made later, sees the same shapes until
     * clear runs; entries of none of the types drawShape checks are drawn as nothing.
     */
    public static final ArrayList shapes = new ArrayList();
    public static int operation;
    public static int previousOperation;
    public static int movingIndex = -1;
    public static Object movingShape;
    /**
     * Static: setBrushSize writes it, and initialize of any later instance reads it into both
     * paints.
     */
    public static int strokeSize = 20;
    public static int previousStrokeSize = 20;
    public static int selectedIndex = -1;
    public static Object selectedShape;

    public int touchX;
    public int touchY;
    public boolean touched;
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    public int circleRadius;
    public int shapeWidth;
    public int shapeHeight;
    public String text;
    public int textSize;
    public int drawMode;
    public Path path = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public GestureDetector gestureDetector;
    public final View.OnTouchListener touchListener = new TouchDispatcher(this, 14);
    public Vibrator vibrator;
    private final ArrayList undone = new ArrayList();
    private BitmapConsumer drawingListener;
    private boolean canRefreshDrawing = true;
    private Bitmap mainBitmap;
    /**
     * Shape count at the last hand-off to the listener; -1 means nothing has been sent since the
     * last clear, so the next frame sends even an empty picture.
     */
    private int sentShapes = -1;
    /**
     * Keyed by identity, so two equal shapes still get separate entries; entries survive undo and
     * redo, so a redone shape keeps the mode it first had.
     */
    private final Map<Object, Boolean> placedModes = new IdentityHashMap<>();

    public DrawingCanvas(Context context) {
        this(context, null);
    }

    public DrawingCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /** Paints, sizes and the long-press selection; the shapes drawn so far stay. */
    public void initialize() {
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeSize);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeWidth(strokeSize);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        gestureDetector = new GestureDetector(getContext(), new ShapeSelector(this));
    }

    /** A fresh drawing: nothing drawn, freehand pen. */
    public void prepare() {
        clear();
        setCurrentOperation(0);
    }

    public void setCurrentOperation(int operation) {
        DrawingCanvas.previousOperation = DrawingCanvas.operation;
        DrawingCanvas.operation = operation;
    }

    /** 2 fills the shapes placed from now on, anything else outlines them. */
    public void setDrawMode(int mode) {
        this.drawMode = mode;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public int getBrushColorInt() {
        return paint.getColor();
    }

    public void setBrushSize(int size) {
        strokeSize = size;
        paint.setStrokeWidth(size);
        eraserPaint.setStrokeWidth(size);
    }

    public void setOnDrawingListener(BitmapConsumer listener) {
        this.drawingListener = listener;
    }

    public void setCanRefreshDrawing(boolean canRefresh) {
        this.canRefreshDrawing = canRefresh;
    }

    public void setCanvasBackground(Bitmap bitmap) {
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    public void undo() {
        if (!shapes.isEmpty()) {
            undone.add(shapes.remove(shapes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            shapes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    public void clear() {
        shapes.clear();
        undone.clear();
        // A fresh path drops any stroke still in progress, which onDraw would otherwise paint
        // again.
        path = new Path();
        sentShapes = -1;
        placedModes.clear();
        invalidate();
    }

    /** Drawing ends: the shapes are dropped and the listener hears no more. */
    public void stopDrawing() {
        clear();
        drawingListener = null;
        setCurrentOperation(-1);
    }

    /** The picture as it was last drawn. */
    public Bitmap getMainbitmap() {
        return mainBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before layout the view can be 0 by 0, and Bitmap.createBitmap refuses a zero width or
        // height.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // The bitmap is made again only when the view's size changes; otherwise it is reused and
        // wiped each frame.
        if (mainBitmap == null || mainBitmap.getWidth() != getWidth() || mainBitmap.getHeight() != getHeight()) {
            mainBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        mainBitmap.eraseColor(Color.TRANSPARENT);
        Canvas picture = new Canvas(mainBitmap);
        for (Object shape : shapes) {
            drawShape(picture, shape);
        }
        // The stroke in progress goes on top of the finished shapes; with operation 1 the eraser's
        // CLEAR mode turns bitmap pixels transparent, so the view's background, drawn separately,
        // shows through and is never part of the picture sent.
        picture.drawPath(path, operation == 1 ? eraserPaint : paint);
        canvas.drawBitmap(mainBitmap, 0, 0, null);
        // Example: 3 shapes were sent, then undo leaves 2, so 2 differs from 3 and the picture is
        // sent; a redraw that keeps the count at 3 sends nothing. With canRefreshDrawing false
        // nothing is sent and sentShapes stays as it was.
        if (drawingListener != null && canRefreshDrawing && sentShapes != shapes.size()) {
            sentShapes = shapes.size();
            // A copy is sent because mainBitmap is wiped and redrawn on the next frame.
            drawingListener.accept(mainBitmap.copy(Bitmap.Config.ARGB_8888, false));
        }
    }

    private void drawShape(Canvas canvas, Object shape) {
        // A copy of the brush for each shape, so the style and color set here never reach the
        // shared paint.
        Paint p = new Paint(paint);
        // Strokes record whether erasing (operation 1) was on, other shapes whether fill mode (2)
        // was on, each at the first frame that draws them; later changes of operation or drawMode
        // leave them as they were.
        boolean placed = placedWith(shape, shape instanceof StrokePath ? operation == 1 : drawMode == 2);
        p.setStyle(placed ? Paint.Style.FILL : Paint.Style.STROKE);
        if (shape instanceof StrokePath) {
            StrokePath stroke = (StrokePath) shape;
            // An erased stroke uses a copy of the eraser paint, with the stroke's own color and
            // width.
            Paint strokePaint = new Paint(placed ? eraserPaint : paint);
            strokePaint.setColor(stroke.color);
            strokePaint.setStrokeWidth(stroke.size);
            canvas.drawPath(stroke.path, strokePaint);
        } else if (shape instanceof CircleShape) {
            CircleShape circle = (CircleShape) shape;
            p.setColor(circle.color);
            canvas.drawCircle(circle.x, circle.y, circle.radius, p);
        } else if (shape instanceof RectShape) {
            RectShape rect = (RectShape) shape;
            p.setColor(rect.color);
            canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, p);
        } else if (shape instanceof OvalShape) {
            OvalShape oval = (OvalShape) shape;
            p.setColor(oval.color);
            canvas.drawOval(new RectF(oval.left, oval.top, oval.right, oval.bottom), p);
        } else if (shape instanceof TextShape) {
            TextShape textShape = (TextShape) shape;
            // Text is always filled, whatever mode the shape was placed with.
            p.setStyle(Paint.Style.FILL);
            p.setColor(textShape.color);
            p.setTextSize(textShape.textSize);
            canvas.drawText(textShape.text == null ? "" : textShape.text, textShape.x, textShape.y, p);
        }
    }

    /** Fill (shapes) or erase (strokes), as it was when the shape was first drawn. */
    private boolean placedWith(Object shape, boolean current) {
        // Returns the stored value if there is one; otherwise stores current, the value at this
        // first call, and returns it.
        Boolean placed = placedModes.get(shape);
        if (placed == null) {
            placed = current;
            placedModes.put(shape, placed);
        }
        return placed;
    }
}
