/*
 * Builds and wires the drawing tools panel of the edit activity around a single DrawingCanvas. The
 * constructor finds, shows and initialises the canvas, installs CanvasCallback as its drawing
 * listener and sets a starting brush size. createToolsView then inflates the panel, binds each
 * button to a listener by code, and prepares the hidden brush-size seek bar. selectToolButton is
 * the highlight routine every listener calls after a click, and updateColorButton keeps the colour
 * button in step with the brush.
 */
package app.drawing;

import app.util.CrashReporter;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.ImageLoader;
import com.mobile.eris.activity.TelbeLorEditActivity;
import com.mobile.eris.drawing.DrawingCanvas;

import app.call.SeekBarCallback;

import app.audio.transcode.BackgroundTask;

public final class DrawingToolbar {
    /**
     * Null until createToolsView runs; hidden until the brush-size tool is clicked.
     */
    public SeekBar seekBar;
    public ImageView brushPreview;
    public final SeekBarCallback seekBarListener = new SeekBarCallback(this, 1);
    public final TelbeLorEditActivity activity;
    /**
     * Stays null if the lookup in the constructor fails, because the exception is only reported.
     */
    public DrawingCanvas canvas;

    public DrawingToolbar(TelbeLorEditActivity activity) {
        this.activity = activity;
        try {
            this.canvas = activity.findViewById(R.id.drawing_tool_canvas);
            this.canvas.setVisibility(View.VISIBLE);
            this.canvas.initialize();
            this.canvas.setOnDrawingListener(new CanvasCallback(this));
            // Matches the seek bar's starting progress of 20 set in createToolsView.
            this.canvas.setBrushSize(20);
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    /**
     * Marks v as the chosen tool among its siblings: it clears every sibling's background,
     * restores the default tint on undo/redo buttons, and gives v a circular cream background.
     * Nothing happens if v is null or not an ImageView, and v's parent is cast to ViewGroup.
     */
    public static void selectToolButton(DrawingToolbar owner, View v) {
        if (v == null) return;
        try {
            if (!(v instanceof ImageView)) return;
            ViewGroup parent = (ViewGroup) v.getParent();
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                child.setBackground(null);
                // Only views tagged by createToolsView match, so other buttons keep their current
                // colour filter.
                if (child instanceof ImageView && "undoredo".equals(child.getTag())) {
                    int defaultColor = owner.activity.getResources().getColor(R.color.nearWhite);
                    ((ImageView) child).setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
                }
            }
            ImageView imageView = (ImageView) v;
            int creamColor = owner.activity.getResources().getColor(R.color.creamColor);
            ImageLoader loader = ImageLoader.getInstance();
            // The solid colour is turned into a bitmap so ImageLoader can crop it into a circle.
            Bitmap creamBitmap = ImageLoader.drawableToBitmap(new ColorDrawable(creamColor));
            TelbeLorEditActivity activity = owner.activity;
            imageView.setBackground(loader.circleDrawable(activity, creamBitmap));
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
    }

    public View createToolsView() {
        TelbeLorEditActivity activity = this.activity;
        // The literal equals Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        View root = inflater.inflate(R.layout.drawing_tools_edit, null);

        ImageView shapePencil = (ImageView) root.findViewById(R.id.drawing_shape_pencil);
        ImageView undoBtn = (ImageView) root.findViewById(R.id.drawing_undo_button);
        ImageView redoBtn = (ImageView) root.findViewById(R.id.drawing_redo);
        ImageView eraserBtn = (ImageView) root.findViewById(R.id.drawing_eraser_button);
        ImageView brushSizeBtn = (ImageView) root.findViewById(R.id.drawing_brush_size_button);
        ImageView refreshBtn = (ImageView) root.findViewById(R.id.drawing_refresh_button);
        ImageView colorPicker = (ImageView) root.findViewById(R.id.drawing_color_chooser);
        ImageView saveBtn = (ImageView) root.findViewById(R.id.drawing_tool_save);
        ImageView shapeCircle = (ImageView) root.findViewById(R.id.drawing_shape_circle);
        ImageView shapeSquare = (ImageView) root.findViewById(R.id.drawing_shape_square);
        ImageView shapeOval = (ImageView) root.findViewById(R.id.drawing_shape_oval);
        ImageView shapeTextbox = (ImageView) root.findViewById(R.id.drawing_shape_textbox);
        ImageView galleryBtn = (ImageView) root.findViewById(R.id.drawing_tool_gallery);

        // Each integer picks a branch in ToolClickListener. The codes do not follow button order,
        // so a new button needs the code of its intended case there.
        shapePencil.setOnClickListener(new ToolClickListener(this, 7));
        shapeCircle.setOnClickListener(new ToolClickListener(this, 8));
        shapeSquare.setOnClickListener(new ToolClickListener(this, 0));
        shapeOval.setOnClickListener(new ToolClickListener(this, 1));
        shapeTextbox.setOnClickListener(new ToolClickListener(this, 2));
        galleryBtn.setOnClickListener(new ToolClickListener(this, 3));
        saveBtn.setOnClickListener(new ToolClickListener(this, 4));

        // This tag is what lets selectToolButton reset these buttons' tint when another tool is
        // chosen.
        undoBtn.setTag("undoredo");
        undoBtn.setOnClickListener(new CanvasActionClickListener(this, undoBtn, 0));
        redoBtn.setTag("undoredo");
        redoBtn.setOnClickListener(new CanvasActionClickListener(this, redoBtn, 1));
        eraserBtn.setOnClickListener(new ToolClickListener(this, 5));
        brushSizeBtn.setOnClickListener(new ToolClickListener(this, 6));
        refreshBtn.setOnClickListener(new ClearClickListener(this));

        // Runs before the listener is attached, so the button shows the brush colour from the
        // start.
        updateColorButton(colorPicker);
        colorPicker.setOnClickListener(new CanvasActionClickListener(this, colorPicker, 2));

        TelbeLorEditActivity editActivity = this.activity;
        int creamColor = editActivity.getResources().getColor(R.color.creamColor);
        ImageLoader loader = ImageLoader.getInstance();
        Bitmap creamBitmap = ImageLoader.drawableToBitmap(new ColorDrawable(creamColor));
        Drawable circleDrawable = loader.circleDrawable(editActivity, creamBitmap);
        // Only the pencil starts highlighted; the canvas operation itself is not set here.
        shapePencil.setBackground(circleDrawable);

        // Looked up in the activity rather than in root, so the preview lies outside the inflated
        // panel.
        this.brushPreview = (ImageView) editActivity.findViewById(R.id.drawing_edit_brush_preview);
        this.seekBar = (SeekBar) root.findViewById(R.id.drawing_edit_seekbar);
        this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.seekBar.setProgress(20);
        this.seekBar.setMax(500);
        this.seekBar.setVisibility(View.GONE);

        return root;
    }

    public final void updateColorButton(ImageView colorPicker) {
        // Shows the canvas's current brush colour as a solid drawable, then posts further work to
        // the button's queue so it runs later on the UI thread.
        colorPicker.setImageDrawable(new ColorDrawable(this.canvas.getBrushColorInt()));
        colorPicker.post(new BackgroundTask(this, colorPicker, 24));
    }
}
