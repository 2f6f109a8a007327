/*
 * Bridges two unrelated callbacks through three untyped slots. When an animation ends, it queues a
 * UiTask on one flexbox layout and chains a second one for another. When the Play update query
 * succeeds, it starts an in-app update flow or falls back to the Play Store. Each caller must fill
 * the slots in the order that the matching method casts them, or a ClassCastException follows.
 */
package app.dialogs;

import app.broadcast.game.AnimationEndCallback;
import app.broadcast.game.FlexStateRunnable;
import app.broadcast.game.JBlockEffects;
import app.broadcast.game.UiTask;
import app.util.CrashReporter;

import android.view.View;


import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.mobile.eris.activity.BaseActivity;

/**
 * One class serves two callbacks, and each reads the fields differently. onAnimationEnd: runnable
 * and two FlexboxLayouts. onSuccess: dialog manager, AppUpdateManager, activity.
 */
public final class AppUpdateCallback implements OnSuccessListener, AnimationEndCallback {
 public final Object primary;
 public final Object secondary;
 public final Object tertiary;

 public AppUpdateCallback(Object obj, Object obj2, Object obj3) {
  this.primary = obj;
  this.secondary = obj2;
  this.tertiary = obj3;
 }

 @Override
 public void onAnimationEnd() {
  FlexStateRunnable flexStateRunnable = (FlexStateRunnable) this.primary;
  JBlockEffects effects = flexStateRunnable.owner.board.helper;
  // Kind 16 makes the ReviewTaskCallback's onAnimationEnd post the same UiTask kind on the
  // tertiary layout with no callback, so the chain stops there.
  ReviewTaskCallback callback = new ReviewTaskCallback(flexStateRunnable, (FlexboxLayout) this.tertiary, 16);
  View view = (FlexboxLayout) this.secondary;
  view.post(new UiTask(6, view, effects, callback));
 }

 @Override
 public void onSuccess(Object obj) {
  DialogManager dialogManager = (DialogManager) this.primary;
  BaseActivity baseActivity = (BaseActivity) this.tertiary;
  AppUpdateManager appUpdateManager = (AppUpdateManager) this.secondary;
  try {
   // Update availability 2 is UPDATE_AVAILABLE. The immediate type (1) is tried before the
   // flexible one (0), and 25 is the request code the activity receives with the flow's result.
   if (((AppUpdateInfo) obj).updateAvailability() == 2 && ((AppUpdateInfo) obj).isUpdateTypeAllowed(1)) {
    appUpdateManager.startUpdateFlowForResult((AppUpdateInfo) obj, 1, baseActivity, 25);
   } else if (((AppUpdateInfo) obj).updateAvailability() == 2 && ((AppUpdateInfo) obj).isUpdateTypeAllowed(0)) {
    appUpdateManager.startUpdateFlowForResult((AppUpdateInfo) obj, 0, baseActivity, 25);
   } else {
    DialogManager.openPlayStore(baseActivity);
   }
  } catch (Exception e) {
   // Any failure, including a bad cast of obj, is reported, and the user is still sent to the Play
   // Store.
   CrashReporter.instance.reportSafely(e, true);
   DialogManager.openPlayStore(baseActivity);
  }
 }
}
