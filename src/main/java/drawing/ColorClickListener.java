/*
 * Handles a tap on one palette button. The index given at construction picks a color resource,
 * which is resolved through the activity's resources and set on the canvas. The controller then
 * moves the highlight to the tapped button. The stored view is the palette layout that holds every
 * button, while the click argument is the tapped button itself.
 */
package drawing;

import android.view.View;
import android.widget.ImageView;

import com.mobile.android.eris.R;

public final class ColorClickListener implements View.OnClickListener {
    public final DrawingController controller;

    public final View view;

    /**
     * Indexes 0 to 6 match the palette order wired in ToolClickListener; 7 and any other value
     * fall to the default brown resource.
     */
    public final int colorIndex;

    public ColorClickListener(DrawingController controller, View view, int colorIndex) {
      this.colorIndex = colorIndex;
      this.controller = controller;
      this.view = view;
    }

    @Override
    public final void onClick(View view) {
      // Each branch casts the clicked view to ImageView, so this listener must only be set on
      // ImageView buttons.
      switch (colorIndex) {
        case 0 -> {controller.canvas.setColor(controller.activity.getResources().getColor(R.color.magenta));
          controller.selectColor(this.view, (ImageView) view);}
        case 1 -> {controller.canvas.setColor(controller.activity.getResources().getColor(R.color.white));
          controller.selectColor(this.view, (ImageView) view);}

        case 2 -> {controller.canvas.setColor(controller.activity.getResources().getColor(R.color.red));
          controller.selectColor(this.view, (ImageView) view);}

        case 3 -> {controller.canvas.setColor(controller.activity.getResources().getColor(R.color.colorBlue));
          controller.selectColor(this.view, (ImageView) view);}
        case 4 -> {controller.canvas.setColor(controller.activity.getResources().getColor(R.color.green));
          controller.selectColor(this.view, (ImageView) view);}
        case 5 -> {controller.canvas.setColor(controller.activity.getResources().getColor(R.color.yellow));
          controller.selectColor(this.view, (ImageView) view);}
        case 6 -> {controller.canvas.setColor(controller.activity.getResources().getColor(R.color.black));
          controller.selectColor(this.view, (ImageView) view);}
        default -> {controller.canvas.setColor(controller.activity.getResources().getColor(R.color.material_brown_600));
          controller.selectColor(this.view, (ImageView) view);}
      }
    }
  }
