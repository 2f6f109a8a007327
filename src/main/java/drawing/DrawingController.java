/*
 * Holds the state of one drawing session over a live broadcast: activity, paint overlay, canvas,
 * size seek bar, palette buttons, and the floating tools dialog with its screen offsets. initViews
 * builds the overlay controls once. Listeners in this package call back into selectColor,
 * updateWindowPosition and dismissTools. stopDrawing removes the drawing effect or resets the
 * camera filter, then hides the views. The canvas field is never assigned in this class, and it
 * must be set before any listener uses it.
 */
package drawing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import app.broadcast.LiveBroadcaster;
import app.broadcast.game.UiTask;
import app.call.SeekBarCallback;
import app.effect.EffectType;
import app.util.AppUtils;
import app.util.CrashReporter;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.drawing.DrawingCanvas;
import com.mobile.eris.drawing.PaintView;
import com.seu.magicfilter.utils.MagicFilterType;

import java.util.ArrayList;
import java.util.Iterator;

public final class DrawingController {
  public final LiveVideoBroadcastActivity activity;

  /**
   * Set only after initViews finishes every step, so a call that throws is tried again on the next
   * call.
   */
  public boolean initialized = false;

  public ImageView previewImage;

  public final PaintView paintView;

  public DrawingCanvas canvas;

  public SeekBar sizeSeekBar;

  /**
   * Filled lazily on the first selectColor call from the view passed then; later calls reuse that
   * list whatever view they pass.
   */
  public ArrayList colorButtons = null;

  public final SeekBarCallback seekBarListener = new SeekBarCallback(this, 4);

  public AlertDialog dialog;

  /**
   * Screen offsets for the tools dialog window, computed when the dialog is built and applied by
   * updateWindowPosition.
   */
  public int posX;

  public int posY;

  public DrawingController(LiveVideoBroadcastActivity activity, PaintView paintView) {
    this.activity = activity;
    this.paintView = paintView;
  }

  /**
   * Requires the tools dialog to have been built already.
   */
  public static void dismissTools(DrawingController controller) {
    controller.dialog.dismiss();
  }

  public final void stopDrawing() {
    LiveVideoBroadcastActivity activity = this.activity;
    try {
      // With a live source active, the drawing effect is removed from the session; otherwise the
      // publisher's camera filter is switched to BEAUTY.
      if (activity.isLiveSourceActive()) {
        EffectType key = EffectType.DRAWING;
        activity.getSessionHandle().removeEffect(key);
      } else {
        LiveBroadcaster liveBroadcaster = activity.getActiveService().serviceHelper;
        MagicFilterType key = MagicFilterType.BEAUTY;
        String name = key.name();
        key = MagicFilterType.valueOf(name);
        if (key != null) {
          liveBroadcaster.publisher.switchCameraFilter(key, null);
        }
      }

      // Hiding the canvas and detaching its touch listener after stopping keeps it from taking
      // further strokes.
      this.canvas.stopDrawing();
      paintView.setVisibility(View.GONE);
      this.canvas.setVisibility(View.GONE);
      this.canvas.setOnTouchListener(null);
    } catch (Exception e) {
      CrashReporter.instance.reportSafely(e, true);
    }
  }

  public final void selectColor(View view, ImageView imageView) {
    if (this.colorButtons == null) {
      this.colorButtons = new ArrayList();
      ArrayList temp = this.colorButtons;
      temp.add((ImageView) view.findViewById(R.id.drawing_magenta_button));
      temp.add((ImageView) view.findViewById(R.id.drawing_white_button));
      temp.add((ImageView) view.findViewById(R.id.drawing_red_button));
      temp.add((ImageView) view.findViewById(R.id.drawing_blue_button));
      temp.add((ImageView) view.findViewById(R.id.drawing_green_button));
      temp.add((ImageView) view.findViewById(R.id.drawing_yellow_button));
      temp.add((ImageView) view.findViewById(R.id.drawing_black_button));
      temp.add((ImageView) view.findViewById(R.id.drawing_brown_button));
      temp.add((ImageView) view.findViewById(R.id.drawing_color_chooser));
    }

    // clear the highlight from every color button, then highlight the chosen one
    Iterator iter = this.colorButtons.iterator();
    while(iter.hasNext()) {
      ImageView button = (ImageView) iter.next();
      button.setBackground(null);
      button.setPadding(0, 0, 0, 0);
    }
    Context activity = this.activity;
    int dp5 = AppUtils.dpToPx(activity, 5);
    imageView.setPadding(dp5, dp5, dp5, dp5);
    imageView.setBackground(activity.getDrawable(R.drawable.rounded_corners_wordgame));
  }

  public final void initViews() {
    ViewGroup root = this.paintView;
    BaseActivity activity = this.activity;

    try {
      // Returns early once built, so repeated calls do not add a second set of controls to the
      // paint view.
      if(initialized) return;
      Integer layoutId = R.layout.drawing_seekbar_layout;
      View drawingSeekbarLayout = activity.getViewFromLayout(layoutId, null);
      sizeSeekBar = (SeekBar) drawingSeekbarLayout.findViewById(R.id.drawing_seekbar);
      sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
      // The seek bar and the tool wrapper start hidden; the size tool (action 10) is what makes
      // the seek bar visible.
      sizeSeekBar.setVisibility(View.INVISIBLE);
      View drawingToolWrapper = drawingSeekbarLayout.findViewById(R.id.drawing_tool_wrapper);

      ImageView drawingToolOpen = drawingSeekbarLayout.findViewById(R.id.drawing_tool_open);

      ImageView drawingToolClose = drawingSeekbarLayout.findViewById(R.id.drawing_tool_close);

      drawingToolWrapper.setVisibility(View.INVISIBLE);

      // Action 11 matches no numbered case in ToolClickListener, so the open button reaches its
      // default branch, which toggles the tools dialog.
      drawingToolOpen.setOnClickListener(new ToolClickListener(this, 11));
      drawingToolClose.setOnClickListener(new CloseClickListener(this));

      root.addView(drawingSeekbarLayout);
      // Posted only after the layout is added to the paint view, so the task runs later on the UI
      // thread.
      drawingToolWrapper.post(new UiTask(15, drawingToolWrapper, this, drawingToolOpen));

      previewImage = new ImageView(activity);
      previewImage.setImageResource(R.drawable.drawing_ic_preview);
      root.addView(previewImage);
      previewImage.setVisibility(View.GONE);
      initialized = true;
    } catch (Exception e) {
      CrashReporter.instance.reportSafely(e, true);
    }

  }

  public final void updateWindowPosition() {
    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    lp.gravity = 51;
    lp.x = this.posX;
    lp.y = this.posY;
    dialog.getWindow().setAttributes(lp);
  }
}
