/*
 * Builds the round-result toast as a FilterDialog on the UI thread and stores it in
 * controller.popupDialog, so CandyGameController can hide it later. It inflates the toast layout
 * and fills the text, icon and background from the resource ids. The icon is tinted only when
 * colorRes is non-zero. It then positions the window around the given point and shows it. A
 * DeferredRunnable posted to the toast view receives the controller, window params, position and
 * view.
 */
package app.candy2;

import animation.reaction.DeferredRunnable;
import app.broadcast.NoOpDismissListener;
import app.ui.ShowHandler;
import app.util.AppUtils;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.FilterDialog;

public final class CandyToastTask implements Runnable {
   public final CandyGameController controller;
   public final int iconRes;
   public final int colorRes;
   public final int textRes;
   public final int backgroundRes;
   public final int posX;
   public final int posY;

   public CandyToastTask(CandyGameController controller, int iconRes, int colorRes, int textRes, int backgroundRes, int posX, int posY) {
      this.controller = controller;
      this.iconRes = iconRes;
      this.colorRes = colorRes;
      this.textRes = textRes;
      this.backgroundRes = backgroundRes;
      this.posX = posX;
      this.posY = posY;
   }

   @Override
   public final void run() {
      CandyGameController controller = this.controller;
      BroadcastController broadcast;
      // A new dialog is created on each run and replaces the reference in controller.popupDialog.
      controller.popupDialog = new FilterDialog((broadcast = controller.broadcast).activity, R.style.PopupDialogNoTitle);
      LiveVideoBroadcastActivity activity = broadcast.activity;
      View view = activity.getLayoutInflater().inflate(R.layout.broadcast_candy_view_toast, null);
      TextView infoView = (TextView)view.findViewById(R.id.broadcast_candy_playerinfo);
      ImageView iconView = (ImageView)view.findViewById(R.id.broadcast_candy_playericon);
      ImageView bgView = (ImageView)view.findViewById(R.id.broadcast_candy_playerbg);
      infoView.setText(AppUtils.getString(this.textRes, new Object[0]));
      iconView.setImageDrawable(activity.getDrawable(this.iconRes));
      bgView.setImageDrawable(activity.getDrawable(this.backgroundRes));
      if (this.colorRes != 0) {
         iconView.setColorFilter(ContextCompat.getColor(activity, this.colorRes), PorterDuff.Mode.SRC_IN);
      }

      controller.popupDialog.setContentView(view);
      // A ColorDrawable of 0 is fully transparent, so only the inflated toast layout is visible.
      controller.popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
      // On a finishing activity the dialog is built but never positioned or shown.
      if (!activity.isFinishing()) {
         WindowManager.LayoutParams params = controller.popupDialog.getWindow().getAttributes();
         params.gravity = 51;
         controller.popupDialog.getWindow().setAttributes(params);
         controller.popupDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTheme;
         controller.popupDialog.getWindow().addFlags(131080);
         controller.popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
         // shift the toast so that it is centred around the given point
         int offset = AppUtils.getScreenSize(activity).x / 4;
         int x = this.posX;
         params.x = x - offset;
         int y = this.posY;
         params.y = y - offset;
         controller.popupDialog.getWindow().setAttributes(params);
         // A ShowHandler runs when the toast appears, and the dismiss listener set next is a
         // no-op.
         controller.popupDialog.setOnShowListener(new ShowHandler(controller, 5));
         controller.popupDialog.setOnDismissListener(new NoOpDismissListener(2));
         controller.popupDialog.show();
         // Queued on the view, so DeferredRunnable runs after show() returns; it gets the
         // unshifted x and y together with the params.
         view.post(new DeferredRunnable(controller, params, x, view, y, 2));
      }
   }
}
