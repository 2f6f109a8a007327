package app.story;

import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Display;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.exoplayer2.extractor.BinarySearchSeeker;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil;
import com.google.android.exoplayer2.video.VideoFrameReleaseHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.mobile.eris.activity.MainActivity;

import app.dialogs.DialogManager;

import java.lang.reflect.Constructor;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.tasks.TasksKt;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

/**
 * One object serves many single-method callbacks. The method called, and kind where several share
 * a method, decide how target is cast. A target of another type throws ClassCastException.
 */
public final class DelegatingCallback implements OnCompleteListener, InputConnectionCompat.OnCommitContentListener, SynchronizationGuard.CriticalSection, BinarySearchSeeker.SeekTimestampConverter, TrackSelectionUtil.AdaptiveTrackSelectionFactory, VideoFrameReleaseHelper.DisplayHelper.Listener, AccessibilityViewCommand, CanvasCompat.CanvasOperation, ObjectConstructor, EventListener.Factory
{
	public final int kind;
	public final Object target;

	/**
	 * Kind 1 holds the activity. onComplete relies on it to open the Play Store when the task
	 * fails.
	 */
	public DelegatingCallback(MainActivity target)
	{
		this.kind = 1;
		DialogManager dialogManager = DialogManager.instance;
		this.target = target;
	}

	public DelegatingCallback(Object obj, int kind) {
		this.kind = kind;
		target = obj;		
	}

	public ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition def) {
		return RandomTrackSelection.Factory.a((RandomTrackSelection.Factory) target, def);
	}

	public void onDefaultDisplayChanged(Display display) {
		VideoFrameReleaseHelper.a((VideoFrameReleaseHelper) target, display);
	}

	public boolean perform(View view, CommandArguments arguments) {
	    	return BottomSheetDragHandleView.a((BottomSheetDragHandleView) target, view, arguments);
	}

	public EventListener create(Call call) {
	        return Util.b((EventListener) target, call);
	    }

	/**
	 * The seek target is the sample number for the given time in microseconds.
	 */
	public long timeUsToTargetTime(long j) {
		return ((FlacStreamMetadata) target).getSampleNumber(j);
	}

	@Override public boolean onCommitContent(InputContentInfoCompat inputContentInfoCompat, int i, Bundle bundle) {
		return InputConnectionCompat.a((View) target, inputContentInfoCompat, i, bundle);
	}

	/**
	 * Kind 11 treats target as a MaskableFrameLayout. Every other kind treats it as a
	 * NavigationView.
	 */
	@Override public void run(Canvas c) {
		switch (kind) {
		case 11: MaskableFrameLayout.b((MaskableFrameLayout) target, c); break;
		default: NavigationView.a((NavigationView) target, c);
		}
	}

	/**
	 * Kind 13 expects a Constructor target. Every other kind expects a Class.
	 */
	@Override public Object construct() { switch (kind) {
		case 13: return ConstructorConstructor.s((Constructor) target);
		default: return ConstructorConstructor.e((Class) target);
	}}

	/**
	 * The default branch is written first but runs only when kind is not 1. For kind 1, a null or
	 * unsuccessful task opens the Play Store and a successful one does nothing.
	 */
	@Override public void onComplete(Task task) { switch (kind) {
		default: TasksKt.b((CompletableDeferred) target, task); break;
		case 1:
		    DialogManager dialogManager = DialogManager.instance;
		    if (task == null || !task.isSuccessful()) {
			DialogManager.openPlayStore((MainActivity) target);
		    }
	    }
	}
	
	/**
	 * Kinds 3, 4 and 5 cast target to EventStore, ClientHealthMetricsStore and Uploader. All other
	 * kinds cast it to WorkInitializer.
	 */
	@Override public Object execute() { switch (kind) {
		case 3: return ((EventStore) target).cleanUp();
		case 4: return ((ClientHealthMetricsStore) target).loadClientMetrics();
		case 5: return Uploader.c((Uploader) target);
		default: return WorkInitializer.a((WorkInitializer) target);
	}}
}
