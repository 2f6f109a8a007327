package app.dialogs;

import app.broadcast.game.AnimationEndCallback;
import app.broadcast.game.FlexStateRunnable;
import app.broadcast.game.JBlockEffects;
import app.broadcast.game.UiTask;
import app.story.DelegatingCallback;
import app.util.CrashReporter;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.mobile.eris.activity.MainActivity;

import android.view.View;

import java.util.HashMap;
import java.util.List;

/**
 * Behaviour depends on kind. 0 handles review completion; 3–12 and the default case forward
 * analytics events; 14 and others build track info; 1 and others run uploader steps; 16 handles
 * animation end. subject and payload change type with kind.
 */
public final class ReviewTaskCallback implements OnCompleteListener, SynchronizationGuard.CriticalSection, ListenerSet.Event, ListenerSet.IterationFinishedEvent, DefaultTrackSelector.TrackInfo.Factory, AnimationEndCallback {
 public final int kind;
 public final Object payload;
 public final Object subject;

 @Override
 public void invoke(Object obj) {
  int kind = this.kind;
  AnalyticsListener analyticsListener = (AnalyticsListener) obj;
  // Any kind not listed falls through to the VideoSize case, and a payload of the wrong type
  // throws ClassCastException.
  switch (kind) {
   case 3:
    DefaultAnalyticsCollector.U((AnalyticsListener.EventTime) this.subject, (AudioAttributes) this.payload, analyticsListener);
    return;
   case 4:
    DefaultAnalyticsCollector.Y((AnalyticsListener.EventTime) this.subject, (PlaybackParameters) this.payload, analyticsListener);
    return;
   case 6:
    DefaultAnalyticsCollector.d0((AnalyticsListener.EventTime) this.subject, (CueGroup) this.payload, analyticsListener);
    return;
   case 7:
    DefaultAnalyticsCollector.C((AnalyticsListener.EventTime) this.subject, (Player.Commands) this.payload, analyticsListener);
    return;
   case 8:
    DefaultAnalyticsCollector.i0((AnalyticsListener.EventTime) this.subject, (TrackSelectionParameters) this.payload, analyticsListener);
    return;
   case 9:
    DefaultAnalyticsCollector.h0((AnalyticsListener.EventTime) this.subject, (List) this.payload, analyticsListener);
    return;
   case 10:
    DefaultAnalyticsCollector.R((AnalyticsListener.EventTime) this.subject, (Tracks) this.payload, analyticsListener);
    return;
   case 11:
    DefaultAnalyticsCollector.w((AnalyticsListener.EventTime) this.subject, (DeviceInfo) this.payload, analyticsListener);
    return;
   case 12:
    DefaultAnalyticsCollector.W((AnalyticsListener.EventTime) this.subject, (Metadata) this.payload, analyticsListener);
    return;
   default:
    DefaultAnalyticsCollector.E((AnalyticsListener.EventTime) this.subject, (VideoSize) this.payload, analyticsListener);
    return;
  }
 }

 @Override
 public void invoke(Object obj, FlagSet flagSet) {
  AnalyticsListener analyticsListener = (AnalyticsListener) obj;
  DefaultAnalyticsCollector.V((DefaultAnalyticsCollector) this.subject, (Player) this.payload, analyticsListener, flagSet);
 }

 @Override
 public List create(int i, TrackGroup trackGroup, int[] iArr) {
  // Kind 14 expects an int[] payload; every other kind expects a String.
  switch (this.kind) {
   case 14:
    return DefaultTrackSelector.b((DefaultTrackSelector.Parameters) this.subject, (int[]) this.payload, i, trackGroup, iArr);
   default:
    return DefaultTrackSelector.e((DefaultTrackSelector.Parameters) this.subject, (String) this.payload, i, trackGroup, iArr);
  }
 }

 @Override
 public Object execute() {
  // Kind 1 expects an Iterable payload; every other kind expects a HashMap.
  switch (this.kind) {
   case 1:
    return Uploader.e((Uploader) this.subject, (Iterable) this.payload);
   default:
    return Uploader.h((Uploader) this.subject, (HashMap) this.payload);
  }
 }

 @Override
 public void onAnimationEnd() {
  JBlockEffects effects = ((FlexStateRunnable) this.subject).owner.board.effects;
  View view = (FlexboxLayout) this.payload;
  // A null callback means nothing is chained after this effect.
  view.post(new UiTask(6, view, effects, null));
 }

 @Override
 public void onComplete(Task task) {
  // If isSuccessful itself throws, the error is only reported and the store is not opened. A
  // failed review request opens the store instead.
  ReviewManager reviewManager = (ReviewManager) this.subject;
  DialogManager dialogManager = DialogManager.instance;
  boolean successful;
  try {
   successful = task.isSuccessful();
  } catch (Exception e) {
   CrashReporter.instance.reportSafely(e, true);
   return;
  }
  MainActivity mainActivity = (MainActivity) this.payload;
  try {
   if (successful) {
    reviewManager.launchReviewFlow(mainActivity, (ReviewInfo) task.getResult()).addOnCompleteListener(new DelegatingCallback(mainActivity));
   } else {
    DialogManager.openPlayStore(mainActivity);
   }
  } catch (Exception e) {
   CrashReporter.instance.reportSafely(e, true);
  }
 }

 /**
  * The first argument becomes subject and the second becomes payload, which is the reverse of the
  * field declaration order.
  */
 public ReviewTaskCallback(Object obj, Object obj2, int i) {
  this.kind = i;
  this.subject = obj;
  this.payload = obj2;
 }

 /**
  * Kind 0 routes onComplete to the review flow.
  */
 public ReviewTaskCallback(ReviewManager reviewManager, MainActivity mainActivity) {
  this.kind = 0;
  DialogManager dialogManager = DialogManager.instance;
  this.subject = reviewManager;
  this.payload = mainActivity;
 }
}
