/*
 * Connects the gallery tool to the broadcast. openPicker launches the image picker for a result.
 * accept hands a chosen bitmap either to the live session as the drawing effect or to the frame
 * pipeline as a paint frame. Errors on either path are reported, not thrown.
 */
package drawing;

import android.graphics.Bitmap;

import app.effect.EffectType;
import app.util.CrashReporter;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.PickerCallback;
import com.seu.magicfilter.base.GraphicFrame;


public final class SaveCallback implements PickerCallback, BitmapConsumer {
  public final DrawingController controller;

  public SaveCallback(DrawingController controller) {
    this.controller = controller;
  }

  @Override
  public final void openPicker() {
    DrawingController controller = this.controller;
    try {
      // While the broadcaster is connected, resumeSuppressed is set before the app leaves for the
      // picker.
      if(controller.activity.getBroadcaster().connected) {
        controller.activity.resumeSuppressed = true;
      }
      LiveVideoBroadcastActivity activity = controller.activity;
      if (activity.imagePicker == null) {
        activity.imagePicker = new app.chat.image.FileUploader();
      }
      // Request code 22 lets the activity tell this picker result apart from other results.
      activity.startActivityForResult(app.chat.image.FileUploader.createPickerIntent(0, true), 22);
    } catch (Throwable t) {
      CrashReporter.instance.reportSafely(t, true);
    }
  }

  @Override
  public void onEmpty() {
  }

  @Override
  public void accept(Bitmap bitmap) {
    DrawingController controller = this.controller;
    try {
      if (controller.activity.isLiveSourceActive()) {
        controller.activity.getSessionHandle().applyEffect(bitmap, EffectType.DRAWING);
      } else {
        controller.activity.getFrameContext().processFrame(bitmap, GraphicFrame.TYPE_PAINT, true);
      }
    } catch (Exception ex) {
      CrashReporter.instance.reportSafely(ex, false);
    }
  }
}
