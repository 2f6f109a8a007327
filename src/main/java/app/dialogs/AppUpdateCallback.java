package app.dialogs;

import app.broadcast.game.AnimationEndCallback;
import app.broadcast.game.FlexStateRunnable;
import app.broadcast.game.JBlockEffects;
import app.broadcast.game.UiTask;
import app.util.CrashReporter;

import android.view.View;

import androidx.core.os.CancellationSignal;
import androidx.transition.FragmentTransitionSupport;
import androidx.transition.Transition;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.mobile.eris.activity.BaseActivity;

/**
 * One class serves four callbacks, and each reads the fields differently. execute: scheduler,
 * transport context, event. onAnimationEnd: runnable and two FlexboxLayouts. onCancel: runnable,
 * transition, runnable. onSuccess: dialog manager, AppUpdateManager, activity.
 */
public final class AppUpdateCallback implements OnSuccessListener, CancellationSignal.OnCancelListener, AnimationEndCallback, SynchronizationGuard.CriticalSection {
 public final Object primary;
 public final Object secondary;
 public final Object tertiary;

 public AppUpdateCallback(Object obj, Object obj2, Object obj3) {
  this.primary = obj;
  this.secondary = obj2;
  this.tertiary = obj3;
 }

 @Override
 public Object execute() {
  TransportContext transportContext = (TransportContext) this.secondary;
  return DefaultScheduler.a((DefaultScheduler) this.primary, transportContext, (EventInternal) this.tertiary);
 }

 @Override
 public void onAnimationEnd() {
  FlexStateRunnable flexStateRunnable = (FlexStateRunnable) this.primary;
  JBlockEffects effects = flexStateRunnable.owner.board.effects;
  // Kind 16 makes the follow-up callback run ReviewTaskCallback.onAnimationEnd with the runnable
  // and the tertiary layout.
  ReviewTaskCallback callback = new ReviewTaskCallback(flexStateRunnable, (FlexboxLayout) this.tertiary, 16);
  View view = (FlexboxLayout) this.secondary;
  view.post(new UiTask(6, view, effects, callback));
 }

 @Override
 public void onCancel() {
  Runnable runnable = (Runnable) this.tertiary;
  FragmentTransitionSupport.a((Runnable) this.primary, (Transition) this.secondary, runnable);
 }

 @Override
 public void onSuccess(Object obj) {
  DialogManager dialogManager = (DialogManager) this.primary;
  BaseActivity baseActivity = (BaseActivity) this.tertiary;
  AppUpdateManager appUpdateManager = (AppUpdateManager) this.secondary;
  try {
   // Availability 2 means an update is available. Type 1 (immediate) is preferred over 0
   // (flexible), and otherwise the Play Store page opens. Request code 25 comes back to the
   // activity's result handler.
   if (((AppUpdateInfo) obj).updateAvailability() == 2 && ((AppUpdateInfo) obj).isUpdateTypeAllowed(1)) {
    appUpdateManager.startUpdateFlowForResult((AppUpdateInfo) obj, 1, baseActivity, 25);
   } else if (((AppUpdateInfo) obj).updateAvailability() == 2 && ((AppUpdateInfo) obj).isUpdateTypeAllowed(0)) {
    appUpdateManager.startUpdateFlowForResult((AppUpdateInfo) obj, 0, baseActivity, 25);
   } else {
    DialogManager.openPlayStore(baseActivity);
   }
  } catch (Exception e) {
   CrashReporter.instance.reportSafely(e, true);
   DialogManager.openPlayStore(baseActivity);
  }
 }
}
