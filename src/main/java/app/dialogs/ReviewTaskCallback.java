/*
 * Packs three unrelated callbacks into one class. The first is an in-app review request that
 * launches the review flow or falls back to the Play Store. The second replays one ExoPlayer
 * analytics event to each listener it is invoked with. The third is the last step of an animation
 * chain on a flexbox layout.
 */
package app.dialogs;

import app.broadcast.game.AnimationEndCallback;
import app.broadcast.game.FlexStateRunnable;
import app.broadcast.game.JBlockEffects;
import app.broadcast.game.UiTask;
import app.story.DelegatingCallback;
import app.util.CrashReporter;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.mobile.eris.activity.MainActivity;

import android.view.View;

import java.util.List;

/**
 * Behaviour depends on kind. 0 handles review completion; 3–12 and the default case forward
 * analytics events; 16 handles animation end. subject and payload change type with kind.
 */
public final class ReviewTaskCallback implements OnCompleteListener, ListenerSet.Event, AnimationEndCallback {
 /**
  * Fixed at construction. The interface method that gets called must match it, because the other
  * methods cast the fields to unrelated types.
  */
 public final int kind;
 public final Object payload;
 public final Object subject;

 /**
  * Calls the listener method for this kind with subject as the EventTime and payload as the event
  * value. Kinds 6 and 9 both reach onCues, one with a CueGroup and the other with a List.
  */
 @Override
 public void invoke(Object obj) {
  int kind = this.kind;
  AnalyticsListener analyticsListener = (AnalyticsListener) obj;
  switch (kind) {
   case 3:
    analyticsListener.onAudioAttributesChanged((AnalyticsListener.EventTime) this.subject, (AudioAttributes) this.payload);
    return;
   case 4:
    analyticsListener.onPlaybackParametersChanged((AnalyticsListener.EventTime) this.subject, (PlaybackParameters) this.payload);
    return;
   case 6:
    analyticsListener.onCues((AnalyticsListener.EventTime) this.subject, (CueGroup) this.payload);
    return;
   case 7:
    analyticsListener.onAvailableCommandsChanged((AnalyticsListener.EventTime) this.subject, (Player.Commands) this.payload);
    return;
   case 8:
    analyticsListener.onTrackSelectionParametersChanged((AnalyticsListener.EventTime) this.subject, (TrackSelectionParameters) this.payload);
    return;
   case 9:
    analyticsListener.onCues((AnalyticsListener.EventTime) this.subject, (List) this.payload);
    return;
   case 10:
    analyticsListener.onTracksChanged((AnalyticsListener.EventTime) this.subject, (Tracks) this.payload);
    return;
   case 11:
    analyticsListener.onDeviceInfoChanged((AnalyticsListener.EventTime) this.subject, (DeviceInfo) this.payload);
    return;
   case 12:
    analyticsListener.onMetadata((AnalyticsListener.EventTime) this.subject, (Metadata) this.payload);
    return;
   // Every kind without a case, 5 included, lands here and needs a VideoSize payload.
   default:
    analyticsListener.onVideoSizeChanged((AnalyticsListener.EventTime) this.subject, (VideoSize) this.payload);
    return;
  }
 }

 /**
  * Posts UiTask 6 on the payload layout, using the subject runnable's board helper and no
  * callback, so no further step follows.
  */
 @Override
 public void onAnimationEnd() {
  JBlockEffects effects = ((FlexStateRunnable) this.subject).owner.board.helper;
  View view = (FlexboxLayout) this.payload;
  view.post(new UiTask(6, view, effects, null));
 }

 @Override
 public void onComplete(Task task) {
  ReviewManager reviewManager = (ReviewManager) this.subject;
  DialogManager dialogManager = DialogManager.instance;
  boolean successful;
  // If isSuccessful itself throws, the error is reported and nothing else happens, not even the
  // Play Store fallback.
  try {
   successful = task.isSuccessful();
  } catch (Exception e) {
   CrashReporter.instance.reportSafely(e, true);
   return;
  }
  MainActivity mainActivity = (MainActivity) this.payload;
  try {
   // A successful request supplies the ReviewInfo that launches the flow, and DelegatingCallback
   // receives its completion. A failed request sends the user to the Play Store.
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
  * The first argument goes to subject and the second to payload, so AppUpdateCallback's (runnable,
  * layout, 16) gives the animation kind the fields it casts.
  */
 public ReviewTaskCallback(Object obj, Object obj2, int i) {
  this.kind = i;
  this.subject = obj;
  this.payload = obj2;
 }

 /**
  * Kind 0 binds the review manager as subject and the main activity as payload.
  */
 public ReviewTaskCallback(ReviewManager reviewManager, MainActivity mainActivity) {
  this.kind = 0;
  DialogManager dialogManager = DialogManager.instance;
  this.subject = reviewManager;
  this.payload = mainActivity;
 }
}
