/*
 * Routes touch events for many unrelated views through one View.OnTouchListener. The constructor
 * pairs a target object with an integer kind, and onTouch switches on that kind, casts the target
 * to the matching type and reads and writes its fields directly. The behaviours include
 * hold-to-record gestures on chat and broadcast buttons, pinch zoom and tap-to-focus on a camera,
 * dragging of broadcast previews and a mirror view, drag-and-drop of word-game pieces, press
 * scaling of a button, and shape drawing on a canvas. Most branches catch exceptions, report them
 * through CrashReporter and return a fixed value, so a failure ends in a consumed or passed-on
 * event instead of a crash. The return value matters: true after ACTION_DOWN keeps the rest of the
 * gesture coming to this listener, while false lets the view or its parents handle it.
 */
package app.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Path;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.StoryCallbackListener;
import com.mobile.eris.drawing.DrawingCanvas;

import tooltip.BannerPlacement;
import app.base2.ActivityStack;
import app.broadcast.BroadcastRecorder;
import app.broadcast.BroadcastLayoutState;
import app.broadcast.PreviewZoomController;
import app.broadcast.ViewState;
import app.broadcast.conference.ConferenceManager;
import app.broadcast.game.EmojiPuzzle;
import app.broadcast.game.ShadowBuilder;
import app.broadcast.game.WordGameController;
import app.call.UiTaskRunnable;
import app.camera.AutoFocusCallback;
import camera.RecorderController;
import app.drawing.EditOverlay;
import app.story.DeferredTask;
import app.story.TaskCallback;
import app.telbelor.edit.ActionRunner;
import app.sparkbutton.ScaleButton;
import app.util.AppUtils;
import app.util.CrashReporter;
import app.util.StoryElementCodec;
import app.util.DateUtils;
import app.util.PurchaseCallback;
import app.util.AppHelper;
import drawing.CircleShape;
import drawing.OvalShape;
import drawing.RectShape;
import drawing.StrokePath;
import drawing.TextShape;

import java.util.List;
import java.util.Timer;

/**
 * Keeps no gesture state of its own beyond its two final fields. Everything that must survive from
 * one event to the next lives on the target object or in DrawingCanvas statics.
 */
public final class TouchDispatcher implements View.OnTouchListener {

    /**
     * Each branch of onTouch casts this to the type its kind expects, so the object passed to the
     * constructor must match the kind. A mismatch throws ClassCastException, which most branches
     * catch and report.
     */
    public final Object target;

    // Selects which of the touch behaviours below this listener performs.
    public final int kind;

    /**
     * The arguments come in the order target, then kind, which is the reverse of the field
     * declarations.
     */
    public TouchDispatcher(Object state, int identifier) {
        this.kind   = identifier;
        this.target = state;
    }

    /**
     * Hold-to-record handling for a broadcast camera button. A press starts a repeating
     * DeferredTask. The camera icon's tag, which this method clears on press, then decides on
     * release whether the touch was a short tap or a finished recording. When a conference is
     * running and this user hosts it, the same button instead toggles the microphone on release.
     */
    private final boolean onRecordTouch(final MotionEvent event, final View boundView) {
        BroadcastRecorder recorder = (BroadcastRecorder) this.target;
        try {
            // Only ACTION_DOWN runs the permission and timer setup. Returning false here stops the
            // rest of the gesture from reaching this listener.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ConferenceManager localConferenceManager = recorder.activity.broadcastController.getConferenceManager();
                // For a conference host, the press only stamps the time and consumes the event.
                // The real action happens on ACTION_UP.
                if (localConferenceManager.conferenceEnabled && localConferenceManager.controller.isHost()) {
                    if (recorder.duration != null && DateUtils.currentTimeMillis() - recorder.duration < 500L) {
                    }
                    recorder.duration = DateUtils.currentTimeMillis();
                    return true;
                } else if (recorder.activity.broadcastController.broadcast != null && recorder.activity.broadcastController.broadcast.isMediaBlocked() && !recorder.activity.broadcastController.isHost()) {
                    recorder.activity.showToast(AppUtils.getString(R.string.broadcast_media_msg_disabled));
                    return false;
                }
                // Clearing the tag marks the gesture as not yet recording. The release branches
                // below test for null or "RS" on this tag.
                recorder.cameraIcon.setTag(null);
                recorder.elapsedMillis = DateUtils.currentTimeMillis();
                BaseActivity currentActivity = ActivityStack.getTopActivity();
                if (currentActivity.permissionGranted(Manifest.permission.CAMERA)) {
                    if (currentActivity.permissionGranted(Manifest.permission.RECORD_AUDIO)) {
                        // The timer is created lazily because release cancels it and sets the
                        // field to null. A cancelled java.util.Timer cannot schedule new tasks.
                        if (recorder.timer == null) {
                            recorder.timer = new Timer();
                        }
                        // The task runs immediately and then every 200 ms while the finger stays
                        // down. It is scheduled only when both the CAMERA and RECORD_AUDIO
                        // permissions are already granted.
                        recorder.timer.scheduleAtFixedRate(new DeferredTask(recorder, 2), 0, 200);
                        return true;
                    }

                }

                // Reached when either permission is missing. All three permissions are requested
                // together, and the false return abandons this press; the user must press again
                // after granting.
                currentActivity.requestPermission(new String[]{Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA}, new PurchaseCallback(13));
                return false;
            }
            // ACTION_CANCEL is treated like a release, except that the conference microphone
            // toggle below only reacts to a real ACTION_UP.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                ConferenceManager localConferenceManager = recorder.activity.broadcastController.getConferenceManager();
                // A host's release toggles the microphone unless a change is still pending. If one
                // is pending, the user is told the microphone is closed.
                if (localConferenceManager.conferenceEnabled && localConferenceManager.controller.isHost()
                        && event.getAction() == MotionEvent.ACTION_UP) {
                    if (!recorder.activity.broadcastController.getConferenceManager().pendingMicChange) {
                        recorder.activity.broadcastController.getConferenceManager().toggleMicrophone();
                    } else if (recorder.activity.broadcastController.getConferenceManager().conferenceEnabled) {
                        recorder.activity.showMsg(AppUtils.getString(R.string.broadcast_conference_mic_closed));
                    }
                    return true;
                } else if (recorder.cameraIcon.getTag() == null) {
                    AppHelper.showTooltip(recorder.cameraIcon, AppUtils.getString(R.string.recording_action_info), BannerPlacement.TOP);
                    BroadcastRecorder.animateIconSwitch(recorder);
                    // The timer is cancelled and then dropped, so the next press builds a fresh
                    // one.
                    if (recorder.timer != null) {
                        recorder.timer.cancel();
                    }
                    recorder.timer = null;
                    return true;
                } else if ("RS".equals(recorder.cameraIcon.getTag())) {
                    recorder.dialog.dismiss();
                    if (recorder.timer != null) {
                        recorder.timer.cancel();
                    }
                    recorder.timer = null;
                    recorder.activity.setAllSlotsVisible(false);
                    new Thread(new UiTaskRunnable(recorder, 25)).start();
                }

                return true;
            }
            event.getAction();
            return true;
        } catch (Throwable e) {
            CrashReporter.instance.reportSafely(e, true);
            return false;
        }
    }

    /**
     * Drags a broadcast preview view and feeds a scale gesture detector. It works only while no
     * conference is enabled; otherwise it returns false and the touch falls through.
     */
    private final boolean onDragTouch(final MotionEvent event, final View boundView) {
        PreviewZoomController zoomController = (PreviewZoomController) this.target;
        try {
            if (!zoomController.activity.broadcastController.getConferenceManager().conferenceEnabled) {
                // Every event goes to the scale detector before the action switch, so pinch
                // gestures are tracked alongside the drag.
                zoomController.scaleDetector.onTouchEvent(event);

                final int rawX = (int) event.getRawX();
                final int rawY = (int) event.getRawY();

                switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
                    // A new drag resets the scale to 1.0 and remembers the dragged view in
                    // zoomController.target, which ACTION_UP later clears.
                    case MotionEvent.ACTION_DOWN: {
                        zoomController.scale = 1.0f;
                        zoomController.target = boundView;

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) boundView.getLayoutParams();
                        // The offset is the finger's distance from the view's top-left margin. For
                        // example, a rawX of 300 with leftMargin 120 gives touchOffsetX 180, which
                        // dragTo receives through the shared controller.
                        zoomController.touchOffsetX = rawX - lp.leftMargin;
                        zoomController.touchOffsetY = rawY - lp.topMargin;

                        // The tag written here stays on the view until ACTION_UP sets it back to
                        // null.
                        zoomController.storeTag(boundView, false);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        // When isAtBaseRect holds on release, the first joiner slot whose root
                        // view or container id matches the dragged view has its index passed to
                        // arrangeJoinerViews.
                        if (PreviewZoomController.isAtBaseRect(zoomController)) {
                            if (!zoomController.activity.broadcastController.getConferenceManager().conferenceEnabled) {
                                for (ViewState viewState : zoomController.layoutState.joinerSlots) {
                                    // A view state matches either by identical root view or by
                                    // equal container id. The first match wins: the guests are
                                    // laid out around it.
                                    if ((viewState.rootView != null && viewState.rootView.equals(boundView))
                                            || (viewState.container != null && viewState.container.getId() == boundView.getId())) {
                                        zoomController.layoutState.arrangeJoinerViews(viewState.model.getIndex());
                                        break;
                                    }
                                }
                            } else {
                                zoomController.selectView(boundView.getId(), false);
                            }
                        }
                        // The view tag and the controller's target are cleared on every release,
                        // so the next ACTION_DOWN starts from a clean state.
                        if (zoomController.target != null) {
                            zoomController.target.setTag(null);
                            zoomController.target = null;
                        }
                        break;
                    // Extra pointers are ignored here. Multi-finger scaling is left to the scale
                    // detector fed above.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging moves the view only while no conference is enabled.
                        if (!zoomController.activity.broadcastController.getConferenceManager().conferenceEnabled) {
                            PreviewZoomController.dragTo(zoomController, rawX, rawY);
                        }
                        break;
                }
                // The event is consumed only on the non-conference path. Exceptions fall through
                // to the false return below.
                return true;
            }
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, false);
        }
        return false;
    }

    /**
     * Starts a platform drag-and-drop of a word-game piece. The touched view is hidden while its
     * drag shadow moves and is shown again on ACTION_UP. The method returns true on every path.
     */
    private final boolean onWordDragTouch(final MotionEvent event, final View boundView) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The view is hidden before any checks run. On the early tooltip returns below it
            // stays invisible until the ACTION_UP branch restores it.
            boundView.setVisibility(View.INVISIBLE);
            EmojiPuzzle wordGame = (EmojiPuzzle) this.target;
            try {
                // A finished or stale game refuses the drag and shows a tooltip on the pieces
                // layout explaining why. A finished game takes priority in the message.
                if (wordGame.gameState.isGameOver() || wordGame.isStale()) {
                    String msg;
                    if (wordGame.gameState.isGameOver())
                        msg = AppUtils.getString(R.string.broadcast_wordgame_over);
                    else
                        msg = AppUtils.getString(R.string.broadcast_wordgame_changed);
                    AppHelper.showTooltip(wordGame.piecesLayout, msg, BannerPlacement.TOP);
                    return true;
                }
                // The piece's index is read from the view under tagKey. A piece already in its
                // correct place cannot be dragged again.
                if (wordGame.isAnswered((Integer) boundView.getTag(wordGame.tagKey))) {
                    String msg = AppUtils.getString(R.string.broadcast_wordgame_puzzle_correct_position);
                    AppHelper.showTooltip(wordGame.piecesLayout, msg, BannerPlacement.TOP);
                    return true;
                }
                // The view's plain tag holds the piece's text. It becomes both the clip label and
                // its single plain-text item.
                CharSequence tag = (CharSequence) boundView.getTag();
                ClipData.Item item = new ClipData.Item(tag);
                String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                ClipData data = new ClipData(tag, mimeTypes, item);
                View.DragShadowBuilder dragShadowBuilder = new ShadowBuilder(wordGame, boundView);
                // The view itself is passed as the local state, so a drop listener can get the
                // dragged view without decoding the clip. Flags are 0.
                boundView.startDragAndDrop(data, dragShadowBuilder, boundView, 0);
                return true;
            } catch (Exception e) {
                CrashReporter.instance.reportSafely(e, true);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            boundView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Shrinks a ScaleButton's icon while pressed and clicks it on release. Each action has its own
     * try block, so a failure in one is reported while the event is still consumed.
     */
    private final boolean onPressScaleTouch(final MotionEvent event, final View boundView) {
        ScaleButton button = (ScaleButton) this.target;
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    try {
                        // The icon shrinks to 80 percent over 150 ms. The pressed flag set here is
                        // what ACTION_UP checks before clicking.
                        button.iconView.animate().scaleX(0.8f).scaleY(0.8f).setDuration(150).setInterpolator(ScaleButton.INTERPOLATOR);
                        button.setPressed(true);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    break;
                // A cancelled gesture only restores the icon scale. No click is performed.
                case MotionEvent.ACTION_CANCEL:
                    try {
                        button.iconView.animate().scaleX(1).scaleY(1).setInterpolator(ScaleButton.INTERPOLATOR);
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    try {
                        button.iconView.animate().scaleX(1).scaleY(1).setInterpolator(ScaleButton.INTERPOLATOR);
                        // performClick runs only while the button is still pressed, and the
                        // pressed flag is then cleared.
                        if (button.isPressed()) {
                            button.performClick();
                            button.setPressed(false);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                    break;
            }
            return true;
        } catch (Exception e) {
            CrashReporter.instance.reportSafely(e, true);
        }
        return true;
    }

    /**
     * Dispatches on kind. Kinds 0 to 13 each serve one target type, and any other value is treated
     * as a DrawingCanvas. Returning true keeps later events of the gesture; false lets other
     * handlers run.
     */
    @Override
    public final boolean onTouch(final View boundView, final MotionEvent event) {
        switch (this.kind) {
            // Chat microphone button: press, hold and slide left to cancel. The micButton tag
            // drives the states: "AI" and "VI" move to "AS" and "VS" once the hold has lasted 500
            // ms, at which point recording starts.
            case 0: {
                ChatInputPanel panel = (ChatInputPanel) this.target;
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // slideDistance first holds the press's raw X. Later it doubles as a flag:
                        // -1 means the slide already cancelled the recording.
                        panel.slideDistance = (int) event.getRawX();
                        panel.touchStartX = event.getX();
                        panel.touchStartY = event.getY();
                        panel.recordStartTime = DateUtils.currentTimeMillis();
                        BaseActivity activity = ActivityStack.getTopActivity();
                        // A press is kept only when both CAMERA and RECORD_AUDIO are already
                        // granted. Otherwise permissions are requested and the gesture is dropped.
                        if (activity.permissionGranted(Manifest.permission.CAMERA)) {
                            if (activity.permissionGranted(Manifest.permission.RECORD_AUDIO)) {
                                return true;
                            }

                        }

                        activity.requestPermission(new String[]{Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA}, new PurchaseCallback(13));
                        return false;
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        float currentX = event.getX();
                        float currentY = event.getY();
                        float startX = panel.touchStartX;
                        float startY = panel.touchStartY;
                        // A release counts as a tap only when the finger stayed within 200 px of
                        // the start on both axes and the tag is still "AI" or "VI", meaning
                        // recording never started. A tap toggles the record mode; anything else
                        // stops the recording.
                        if (Math.abs(startX - currentX) > 200.0f || Math.abs(startY - currentY) > 200.0f
                                || (!"AI".equals(panel.micButton.getTag())
                                && !"VI".equals(panel.micButton.getTag()))) {
                            // When the slide already cancelled, slideDistance is -1 and
                            // stopRecording is not called a second time.
                            if (panel.slideDistance != -1) {
                                ChatInputPanel.stopRecording(panel, false);
                            }
                        } else {
                            ChatInputPanel.toggleRecordMode(panel);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        int currentRawX = (int) event.getRawX();
                        // dx grows as the finger slides left. For example, slideDistance 800 and a
                        // current raw X of 650 give dx 150.
                        int dx = panel.slideDistance - currentRawX;
                        if ("AI".equals(panel.micButton.getTag()) || "VI".equals(panel.micButton.getTag())) {
                            long recordDuration = DateUtils.currentTimeMillis() - panel.recordStartTime;
                            // Recording starts on the first move at least 500 ms after the press,
                            // as long as the slide has not cancelled. The tag change keeps it from
                            // starting twice.
                            if (!(panel.slideDistance == -1 || recordDuration < 500)) {
                                if ("AI".equals(panel.micButton.getTag())) {
                                    panel.micButton.setTag("AS");
                                } else {
                                    panel.micButton.setTag("VS");
                                }
                                ChatInputPanel.startRecording(panel);
                            }
                        }
                        if ("AS".equals(panel.micButton.getTag())
                                || "VS".equals(panel.micButton.getTag())) {
                            // Sliding further than slideThreshold stops the recording with true
                            // and sets slideDistance to -1. After that dx stays negative, so later
                            // moves change nothing.
                            if (dx > panel.slideThreshold) {
                                panel.slideDistance = -1;
                                ChatInputPanel.stopRecording(panel, true);
                            } else if (dx >= 0) {
                                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) panel.containerLayout.getLayoutParams();
                                lp.setMargins(0, 0, dx, 0);
                                panel.containerLayout.setLayoutParams(lp);
                            }
                        }
                    }
                    return true;
                } catch (Throwable e) {
                    CrashReporter.instance.reportSafely(e, true);
                    return false;
                }
            }
            // Story element tap. The codec in callback.first hit-tests the press point. Only a hit
            // that has a non-null listener in callback.third consumes the event and calls
            // onSuccesfull.
            case 3: {
                TaskCallback callback = (TaskCallback) this.target;
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (((StoryElementCodec) callback.first).onTouchAt((int) event.getX(), (int) event.getY())) {
                            StoryCallbackListener listener = (StoryCallbackListener) callback.third;
                            if (listener != null) {
                                listener.onSuccesfull();
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return false;
            }
            // ActionRunner is notified on press, but false is returned so the view's own click and
            // long-press handling still run.
            case 6: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        ((ActionRunner) this.target).onTouchDown();
                    } catch (Exception e) {
                        CrashReporter.instance.reportSafely(e, true);
                    }
                }
                return false;
            }
            // Drags a mirror view in a broadcast layout. Each action has its own try block, which
            // reports the failure and returns false.
            case 9: {
                BroadcastLayoutState mirror = (BroadcastLayoutState) this.target;
                try {
                    final int rawX = (int) event.getRawX();
                    final int rawY = (int) event.getRawY();
                    switch ((event.getAction() & MotionEvent.ACTION_MASK)) {
                        case MotionEvent.ACTION_DOWN: {
                            try {
                                // The press stores the dragged view and the finger's offset from
                                // its margins. These are read back on ACTION_MOVE and ACTION_UP
                                // through the shared BroadcastLayoutState.
                                mirror.mirrorView = boundView;
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) boundView.getLayoutParams();
                                mirror.offsetX = (rawX - lp.leftMargin);
                                mirror.offsetY = (rawY - lp.topMargin);

                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) boundView.getLayoutParams();
                                // The Rect holds the starting leftMargin and topMargin, but its
                                // right and bottom hold the layout width and height, not edge
                                // coordinates. It stays on the view until ACTION_UP clears the
                                // tag.
                                Rect tag = new Rect();
                                tag.left = (layoutParams.leftMargin);
                                tag.top = (layoutParams.topMargin);
                                tag.right = (layoutParams.width);
                                tag.bottom = (layoutParams.height);
                                boundView.setTag(tag);
                            } catch (Exception e) {
                                CrashReporter.instance.reportSafely(e, false);
                                return false;
                            }
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                            try {
                                // When isAlignedToTag holds on release, the mirror is hidden with
                                // true. The view's tag and mirrorView are then cleared, so a stray
                                // move after release finds no view.
                                if (BroadcastLayoutState.isAlignedToTag(mirror)) {
                                    mirror.hideMirror(true);
                                }
                                if (mirror.mirrorView != null) {
                                    mirror.mirrorView.setTag(null);
                                    mirror.mirrorView = null;
                                }
                            } catch (Exception e) {
                                CrashReporter.instance.reportSafely(e, false);
                                return false;
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            try {
                                // Position updates are left to moveMirrorView, which reads the
                                // offsets stored on press.
                                BroadcastLayoutState.moveMirrorView(mirror, rawX, rawY);
                            } catch (Exception e) {
                                CrashReporter.instance.reportSafely(e, false);
                                return false;
                            }
                            break;
                    }

                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, false);
                    return false;
                }
                // Reached after any handled or ignored action, including pointer events, so the
                // gesture stays with this listener.
                return true;
            }
            case 8:
                return onDragTouch(event, boundView);
            case 10:
                return onWordDragTouch(event, boundView);
            // Marks the TextView as touched by tagging it "clicked". False is returned so the text
            // view still takes focus and handles the touch.
            case 11: {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((TextView) this.target).setTag("clicked");
                }
                return false;
            }
            // Camera preview touches. With two or more fingers, a pinch changes the zoom one step
            // per move event. A single-finger release triggers autofocus when the auto focus mode
            // is supported. The event is always consumed.
            case 4: {
                RecorderController recorderController = (RecorderController) this.target;
                try {
                    Camera.Parameters parameters = recorderController.camera.getParameters();
                    int action = event.getAction();
                    if (event.getPointerCount() > 1) {
                        // These compare the action with raw values: 5 is ACTION_POINTER_DOWN
                        // (pointer index masked off), 2 is ACTION_MOVE and 1 is ACTION_UP.
                        if ((action & MotionEvent.ACTION_MASK) == 5) {
                            // A second finger going down sets the baseline distance that the first
                            // pinch move is compared against.
                            recorderController.lastPinchDistance = RecorderController.getPinchDistance(event);
                        } else if (action == 2 && parameters.isZoomSupported()) {
                            // Any running autofocus is cancelled before the zoom changes.
                            recorderController.camera.cancelAutoFocus();
                            int maxZoom = parameters.getMaxZoom();
                            int step = parameters.getZoom();
                            float newDist = RecorderController.getPinchDistance(event);
                            // Zoom moves by exactly one step per move event, clamped to 0 and
                            // getMaxZoom. For example, a baseline of 100 px, a new distance of 120
                            // px and zoom 3 with max 10 set zoom to 4, and 120 becomes the next
                            // baseline.
                            if (newDist > recorderController.lastPinchDistance && step < maxZoom)
                                step++;
                            else if (newDist < recorderController.lastPinchDistance && step > 0)
                                step--;
                            recorderController.lastPinchDistance = newDist;
                            parameters.setZoom(step);
                            recorderController.camera.setParameters(parameters);
                        }
                    } else if (action == 1) {

                        // The first pointer's index is resolved through its id before its
                        // coordinates are read.
                        int pointerIndex = event.findPointerIndex(event.getPointerId(0));
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);

                        // Some cameras return null or omit FOCUS_MODE_AUTO. In that case autoFocus
                        // is not called.
                        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                        if (supportedFocusModes != null && supportedFocusModes
                                .contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            recorderController.camera.autoFocus(new AutoFocusCallback());
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return true;
            }
            case 7: {
                return onRecordTouch(event, boundView);
            }
            case 13:
                return onPressScaleTouch(event, boundView);
            // Leaving text edit mode. The listener is removed from the container first, so only
            // the first touch after editing starts runs this. Editing is then dismissed and the
            // focus change is handled with this event. False lets the touch reach other handlers.
            case 5: {
                EditOverlay overlay = (EditOverlay) this.target;
                try {
                    overlay.container.setOnTouchListener(null);
                    overlay.dismissEditing();
                    EditOverlay.handleFocusChange(overlay, event, false);
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return false;
            }
            // Each press restarts the reaction dialog's 6000 ms auto-dismiss countdown. The
            // pending runnable is removed before the new post, so only one dismissal is ever
            // queued.
            case 2: {
                ReactionEmojiDialog dismissPanel = (ReactionEmojiDialog) this.target;
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        dismissPanel.handler.removeCallbacks(dismissPanel.dismissRunnable);
                        dismissPanel.handler.postDelayed(dismissPanel.dismissRunnable, 6000);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return false;
            }
            // Lets the chat window record the press without consuming it, so normal scrolling and
            // clicks still work.
            case 1:
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ChatWindow) this.target).recordTouch(event);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                return false;
            // Same marker as kind 11, but set on the word game's wait-time field.
            case 12:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((WordGameController) this.target).waitTimeEditText.setTag("clicked");
                }
                return false;
            // Drawing canvas. DrawingCanvas.operation and DrawingCanvas.shapes are static, so the
            // mode and the shape list are shared by every canvas. Operations 0 and 1 draw freehand
            // strokes with the normal and the eraser paint. Operations 4, 6, 7 and 8 drop one
            // text, circle, rectangle or oval at the press point. Operation 20 drags
            // DrawingCanvas.movingShape.
            default: {
                int mode = DrawingCanvas.operation;
                DrawingCanvas canvas = (DrawingCanvas) this.target;
                try {
                    int action = event.getAction();
                    // Coordinates are truncated to ints and kept on the canvas, so the gesture
                    // detector and the shape code below see the same point.
                    canvas.touchX = (int) event.getX();
                    canvas.touchY = (int) event.getY();
                    // Nothing is drawn until a gesture detector exists. The event is still
                    // consumed.
                    if (canvas.gestureDetector != null) {
                        canvas.touched = true;
                        canvas.gestureDetector.onTouchEvent(event);
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                // The shape operations create a single shape at the press point,
                                // coloured with the current paint.
                                if (DrawingCanvas.operation != 0 && DrawingCanvas.operation != 1) {
                                    if (DrawingCanvas.operation == 6) {
                                        CircleShape circle = new CircleShape();
                                        circle.x = canvas.touchX;
                                        circle.y = canvas.touchY;
                                        circle.radius = canvas.circleRadius;
                                        circle.color = canvas.paint.getColor();
                                        DrawingCanvas.shapes.add(circle);
                                        // Setting the operation to -1 after placing a shape means
                                        // each tap places exactly one shape. The mode must be
                                        // chosen again for the next one.
                                        canvas.setCurrentOperation(-1);

                                    } else if (DrawingCanvas.operation == 7) {
                                        // The rectangle is centred on the touch. With a touch at
                                        // (200, 300), a shapeWidth of 100 and a shapeHeight of 60,
                                        // it spans left 150, right 250, top 270 and bottom 330.
                                        // Integer halving drops one pixel from odd sizes.
                                        int top = canvas.touchY - canvas.shapeHeight / 2;
                                        int bottom = canvas.touchY + canvas.shapeHeight / 2;
                                        int left = canvas.touchX - canvas.shapeWidth / 2;
                                        int right = canvas.touchX + canvas.shapeWidth / 2;
                                        RectShape rect = new RectShape();
                                        rect.top = top;
                                        rect.bottom = bottom;
                                        rect.left = left;
                                        rect.right = right;
                                        rect.color = canvas.paint.getColor();
                                        DrawingCanvas.shapes.add(rect);
                                        canvas.setCurrentOperation(-1);

                                    } else if (DrawingCanvas.operation == 8) {
                                        // Same centring as the rectangle, with shapeWidth and
                                        // shapeHeight as the bounds of the oval.
                                        int top = canvas.touchY - canvas.shapeHeight / 2;
                                        int bottom = canvas.touchY + canvas.shapeHeight / 2;
                                        int left = canvas.touchX - canvas.shapeWidth / 2;
                                        int right = canvas.touchX + canvas.shapeWidth / 2;
                                        OvalShape oval = new OvalShape();
                                        oval.top = top;
                                        oval.bottom = bottom;
                                        oval.left = left;
                                        oval.right = right;
                                        oval.color = canvas.paint.getColor();
                                        DrawingCanvas.shapes.add(oval);
                                        canvas.setCurrentOperation(-1);

                                    } else if (DrawingCanvas.operation == 4) {
                                        // The text is placed at the touch point with the canvas's
                                        // current text and size. Its width and height start at 0.
                                        TextShape textShape = new TextShape();
                                        textShape.text = canvas.text;
                                        textShape.textSize = canvas.textSize;
                                        textShape.x = canvas.touchX;
                                        textShape.y = canvas.touchY;
                                        textShape.color = canvas.paint.getColor();
                                        textShape.width = 0;
                                        textShape.height = 0;
                                        DrawingCanvas.shapes.add(textShape);
                                        canvas.setCurrentOperation(-1);
                                    }
                                } else {
                                    // moveTo then lineTo to the same point gives the path a
                                    // segment even if the finger never moves.
                                    canvas.path.moveTo(canvas.touchX, canvas.touchY);
                                    canvas.path.lineTo(canvas.touchX, canvas.touchY);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                // Releasing commits the stroke as a StrokePath with the paint's
                                // colour and its stroke width truncated to an int. Operation 1
                                // uses the eraser paint.
                                if (DrawingCanvas.operation == 0) {
                                    DrawingCanvas.shapes.add(new StrokePath(canvas.paint.getColor(), (int) canvas.paint.getStrokeWidth(), canvas.path));
                                    // A new Path replaces the committed one, so the next stroke
                                    // does not append to the stored shape.
                                    canvas.path = new Path();
                                } else if (DrawingCanvas.operation == 1) {
                                    DrawingCanvas.shapes.add(new StrokePath(canvas.eraserPaint.getColor(), (int) canvas.eraserPaint.getStrokeWidth(), canvas.path));
                                    canvas.path = new Path();
                                } else if (DrawingCanvas.operation == 20) {
                                    // we finished moving the object...
                                    DrawingCanvas.operation = DrawingCanvas.previousOperation;
                                    // remove the original dragged object
                                    DrawingCanvas.shapes.remove(DrawingCanvas.movingIndex);
                                    // and put in its place the moved object.
                                    DrawingCanvas.shapes.add(DrawingCanvas.movingIndex, DrawingCanvas.movingShape);
                                    // Resetting the moving index and shape ends the drag. A later
                                    // move with operation 20 would need them set again.
                                    DrawingCanvas.movingIndex = -1;
                                    DrawingCanvas.movingShape = null;
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Freehand modes extend the current path. A dragged shape follows
                                // the finger only while the touch stays strictly inside the minX
                                // to maxX and minY to maxY bounds.
                                if (DrawingCanvas.operation == 0 || DrawingCanvas.operation == 1)
                                    canvas.path.lineTo(canvas.touchX, canvas.touchY);
                                else if (DrawingCanvas.operation == 20 && canvas.minX < canvas.touchX && canvas.touchX < canvas.maxX && canvas.minY < canvas.touchY && canvas.touchY < canvas.maxY) {
                                    // we are moving an object...centre it on the touch point
                                    if (DrawingCanvas.movingShape instanceof CircleShape) {
                                        ((CircleShape) DrawingCanvas.movingShape).x = canvas.touchX;
                                        ((CircleShape) DrawingCanvas.movingShape).y = canvas.touchY;
                                    } else if (DrawingCanvas.movingShape instanceof RectShape) {
                                        // The rectangle's width and height are kept while it is
                                        // re-centred, but integer halving makes odd sizes even. A
                                        // width of 101 becomes 100 on the first move and then
                                        // stays 100.
                                        int w = Math.abs(((RectShape) DrawingCanvas.movingShape).right - ((RectShape) DrawingCanvas.movingShape).left);
                                        int h = Math.abs(((RectShape) DrawingCanvas.movingShape).top - ((RectShape) DrawingCanvas.movingShape).bottom);
                                        ((RectShape) DrawingCanvas.movingShape).left = canvas.touchX - w / 2;
                                        ((RectShape) DrawingCanvas.movingShape).right = canvas.touchX + w / 2;
                                        ((RectShape) DrawingCanvas.movingShape).top = canvas.touchY - h / 2;
                                        ((RectShape) DrawingCanvas.movingShape).bottom = canvas.touchY + h / 2;
                                    } else if (DrawingCanvas.movingShape instanceof OvalShape) {
                                        int w = Math.abs(((OvalShape) DrawingCanvas.movingShape).right - ((OvalShape) DrawingCanvas.movingShape).left);
                                        int h = Math.abs(((OvalShape) DrawingCanvas.movingShape).top - ((OvalShape) DrawingCanvas.movingShape).bottom);
                                        ((OvalShape) DrawingCanvas.movingShape).left = canvas.touchX - w / 2;
                                        ((OvalShape) DrawingCanvas.movingShape).right = canvas.touchX + w / 2;
                                        ((OvalShape) DrawingCanvas.movingShape).top = canvas.touchY - h / 2;
                                        ((OvalShape) DrawingCanvas.movingShape).bottom = canvas.touchY + h / 2;
                                    } else if (DrawingCanvas.movingShape instanceof TextShape) {
                                        ((TextShape) DrawingCanvas.movingShape).x = canvas.touchX;
                                        ((TextShape) DrawingCanvas.movingShape).y = canvas.touchY;
                                    }
                                }
                                break;
                        }
                        // The canvas is redrawn after every event it handles, so strokes and moved
                        // shapes show up live.
                        canvas.invalidate();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.reportSafely(e, true);
                }
                // The drawing surface consumes every event, even after a reported exception, so
                // the gesture never falls through to views behind it.
                return true;
            }
        }
    }
}
