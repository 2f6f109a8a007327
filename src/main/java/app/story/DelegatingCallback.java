/*
 * Plugs one stored target object into several callback interfaces, and kind chooses the behaviour
 * where an interface has more than one. onComplete either forwards a Task outcome into a
 * CompletableDeferred or, for kind 1, opens the Play Store from an activity when the task did not
 * succeed. execute runs an event-store cleanup for kind 3 and a metrics load otherwise. The
 * remaining methods ignore kind and cast target directly, so the caller must pass an object of the
 * type the interface in use expects.
 */
package app.story;



import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mobile.eris.activity.MainActivity;

import app.dialogs.DialogManager;

import java.util.Random;
import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CompletableDeferred;

import okhttp3.Call;
import okhttp3.EventListener;

public final class DelegatingCallback implements OnCompleteListener, SynchronizationGuard.CriticalSection, TrackSelectionUtil.AdaptiveTrackSelectionFactory, EventListener.Factory
{
	public final int kind;
	public final Object target;

	public DelegatingCallback(MainActivity target)
	{
		this.kind = 1;
		DialogManager dialogManager = DialogManager.instance;
		this.target = target;
	}

	/**
	 * Kind 1 is handled in onComplete and kind 3 in execute; any other value takes the default
	 * branches.
	 */
	public DelegatingCallback(Object obj, int kind) {
		this.kind = kind;
		target = obj;		
	}

	public ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition def) {
		// Each adaptive selection gets its own unseeded Random, so track choices are not
		// reproducible between selections.
		return new RandomTrackSelection(def.group, def.tracks, def.type, new Random());
	}

	public EventListener create(Call call) {
	        return (EventListener) target;
	    }

	/**
	 * Maps a time in microseconds to a FLAC sample number through the target's stream metadata.
	 */
	public long timeUsToTargetTime(long j) {
		return ((FlacStreamMetadata) target).getSampleNumber(j);
	}

	@Override public void onComplete(Task task) { switch (kind) {
		default: {
			// Completes the deferred with the task's outcome.
			CompletableDeferred deferred = (CompletableDeferred) target;
			// The exception is checked first, then cancellation, so a cancelled task that also
			// reports an exception completes exceptionally rather than being cancelled.
			if (task.getException() != null) deferred.completeExceptionally(task.getException());
			else if (task.isCanceled()) deferred.cancel((CancellationException) null);
			else deferred.complete(task.getResult());
			break;
		}
		case 1:
		    DialogManager dialogManager = DialogManager.instance;
		    // A null task is treated the same as a failed one.
		    if (task == null || !task.isSuccessful()) {
			DialogManager.openPlayStore((MainActivity) target);
		    }
	    }
	}
	
	/**
	 * Kind 3 casts target to EventStore. All other kinds cast it to ClientHealthMetricsStore.
	 */
	@Override public Object execute() { switch (kind) {
		case 3: return ((EventStore) target).cleanUp();
		default: return ((ClientHealthMetricsStore) target).loadClientMetrics();
	}}
}
