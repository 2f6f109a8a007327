/*
 * Receives gestures from the detectors of several screens and acts on the target picked by kind.
 * For chat rows (kind 0), it reads the touchedView that PlayerTouchListener stored just before the
 * detector ran. A long press toggles selection and a tap may open external media. For the
 * broadcast list (kind 2), it maps raw screen coordinates to a child view to show a preview or
 * open a broadcast. The boolean returns decide whether each detector reports the event as
 * consumed.
 */
package app.ui;

import android.content.Intent;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.mobile.android.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ExternalMediaActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CirclePulsator;
import com.mobile.eris.model.ChatRecord;
import com.mobile.eris.model.Participant;
import com.mobile.eris.model.StreamStatus;

import app.base2.BaseGridController;
import app.base2.BaseItemAdapter;
import app.broadcast.BroadcastListController;
import app.broadcast.CandyController;
import app.broadcast.SimpleRowHolder;
import app.broadcast.conference.ConferenceGridController;
import app.drawing.EditOverlay;
import app.util.AppUtils;
import app.util.CallbackTask;
import app.util.CrashReporter;

/**
 * Dispatches gestures by kind. 0 targets ChatMessageAdapter, 1 EditOverlay, 2
 * BroadcastListController. Any other kind is used only by onSingleTapUp, with a
 * ConferenceGridController.
 */
public final class ReactionGestureListener implements GestureDetector.OnGestureListener {
    /**
     * Picks the branch in every callback. Unknown kinds mostly return false or do nothing.
     */
    public final int kind;
    /**
     * Cast inside each branch to the type its kind requires.
     */
    public final Object target;

    public ReactionGestureListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private final void onTouchStartHelper(MotionEvent event) {
    }

    private final void onTouchMoveHelper(MotionEvent event) {
    }

    private final void onTouchEndHelper(MotionEvent event) {
    }

    private final void onTouchCancelHelper(MotionEvent event) {
    }

    private final void onTouchHoldHelper(MotionEvent event) {
    }

    private final void onTouchReleaseHelper(MotionEvent event) {
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        switch (this.kind) {
            case 0:
                try {
                    ChatMessageAdapter controller = (ChatMessageAdapter) this.target;
                    controller.window.recordTouch(event);
                } catch (Exception exc) {
                    CrashReporter.instance.report(exc, true);
                }
                return true;
            case 1:
                return true;
            case 2:
                return false;
            default:
                return false;
        }
    }

    @Override
    public final boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        switch (this.kind) {
            case 0:
                return true;
            case 1:
                return true;
            case 2:
                return false;
            default:
                return false;
        }
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        switch (this.kind) {
            case 0: {
                // touchedView is set by PlayerTouchListener before the detector runs. Its tag is the
                // row holder, whose contentView tag is the ChatRecord.
                ChatMessageAdapter controller = (ChatMessageAdapter) this.target;
                View view = controller.touchedView;
                BaseGridController grid = controller.window;
                // A missing window, adapter or selection manager makes the long press do nothing.
                if (grid != null) {
                    try {
                        BaseItemAdapter adapter = grid.adapter;
                        if (adapter == null || adapter.selectionManager == null) {
                            return;
                        }
                        ChatMessageAdapter.RowHolder holder = (ChatMessageAdapter.RowHolder) view.getTag();
                        ChatRecord record = (ChatRecord) holder.contentView.getTag();
                        // Haptic feedback comes first, and then the row's view and its record
                        // toggle in the selection. If the holder or record cast throws, neither
                        // happens.
                        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        grid.adapter.selectionManager.toggleSelection(view, record);
                        return;
                    } catch (Exception e) {
                        CrashReporter.instance.report(e, true);
                        return;
                    }
                }
                return;
            }
            case 1:
                return;
            case 2: {
                // Raw screen coordinates are used, because findChildAt and locationOf both work in
                // screen space rather than view space.
                float x = event.getRawX();
                float y = event.getRawY();
                BroadcastListController listController = (BroadcastListController) this.target;
                View view = BroadcastListController.findChildAt(listController, x, y);
                try {
                    MainActivity activity = (MainActivity) CallbackTask.getInstance().payload;
                    String packageName = activity.getPackageName();
                    // A preview is attempted only when the running package differs from the one
                    // named here and the touched row has a tag holder.
                    if (!"com.mobile.android.eris".equals(packageName) && view != null && view.getTag() != null) {
                        StreamStatus status = null;
                        SimpleRowHolder holder = (SimpleRowHolder) view.getTag();
                        // Each child must be a CirclePulsator, or the cast throws and the press is
                        // reported. The loop stops at the first visible pulsator that has a tag
                        // and whose on-screen bounds contain the touch. Example: at (100,200) with
                        // size 40×40, a touch at (120,230) is inside, so its tag is used.
                        for (int i = 0; i < holder.container.getChildCount(); ++i) {
                            CirclePulsator pulse = (CirclePulsator) holder.container.getChildAt(i);
                            if (pulse.getVisibility() == View.VISIBLE) {
                                Point point = AppUtils.locationOf(pulse);
                                float fx = event.getRawX();
                                float fy = event.getRawY();
                                int tx = point.x;
                                if (fx >= tx && fx <= pulse.getWidth() + tx) {
                                    int ty = point.y;
                                    if (fy >= ty && fy <= pulse.getHeight() + ty && pulse.getTag() != null) {
                                        status = (StreamStatus) pulse.getTag();
                                    } else {
                                        status = null;
                                    }
                                } else {
                                    status = null;
                                }
                            } else {
                                status = null;
                            }
                            if (status != null) {
                                break;
                            }
                        }
                        // The preview is shown even when no pulsator was hit, with a null status.
                        app.broadcast.BroadcastPreviewManager.getInstance().showPreview(view, status, false, true);
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    return;
                }
            }
            default:
                return;
        }
    }

    @Override
    public final boolean onScroll(MotionEvent event1, MotionEvent event2, float a2, float a1) {
        int k = this.kind;
        switch (k) {
            case 0:
                return false;
            case 1:
                return true;
            case 2:
                return false;
            default:
                return false;
        }
    }

    @Override
    public final void onShowPress(MotionEvent event) {
        // No kind reacts to a show press.
        switch (this.kind) {
        }
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        switch (this.kind) {
            case 0: {
                ChatMessageAdapter controller = (ChatMessageAdapter) this.target;
                BaseActivity activity = controller.baseActivity;
                boolean result = true;
                try {
                    // A locked tile returns false and does nothing. Otherwise the result stays
                    // true, even when the lookup below throws and is reported.
                    if (controller.isTileLocked(controller.touchedView)) {
                        result = false;
                    } else {
                        ChatMessageAdapter.RowHolder listener = (ChatMessageAdapter.RowHolder) controller.touchedView.getTag();
                        ChatRecord record = (ChatRecord) listener.contentView.getTag();
                        // Records marked "E" open ExternalMediaActivity with the m-id attribute of
                        // the content's image markup. The profile name is added only when a chat
                        // activity is attached.
                        if ("E".equals(record.getExtraUrl())) {
                            Intent intent = new Intent(activity, ExternalMediaActivity.class);
                            intent.putExtra("GIPHY_MEDIA_ID", AppUtils.getImgAttribute(record.getContent(), "m-id"));
                            if (controller.chatActivity != null) {
                                intent.putExtra("NAME", controller.chatActivity.profile.getName());
                            }
                            activity.startActivity(intent);
                        } else if ("A".equals(record.getExtraUrl())) {
                        } else if ("V".equals(record.getExtraUrl())) {
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return result;
            }
            case 1: {
                // Any current edit ends first, and then the focus change is handled for the tap.
                EditOverlay drawing = (EditOverlay) this.target;
                drawing.dismissEditing();
                EditOverlay.handleFocusChange(drawing, event, true);
                return true;
            }
            case 2: {
                float x = event.getRawX();
                float y = event.getRawY();
                BroadcastListController listener = (BroadcastListController) this.target;
                View view = BroadcastListController.findChildAt(listener, x, y);
                if (view != null) {
                    try {
                        // The Participant is stored on the grid item under the key
                        // R.layout.broadcast_grid_item, not as the plain tag.
                        Participant record = (Participant) view.getTag(R.layout.broadcast_grid_item);
                        listener.openBroadcast(record, true);
                    } catch (Throwable e) {
                        // Any Throwable from the cast or from openBroadcast clears the static
                        // isPlaying flag before it is reported.
                        BroadcastListController.isPlaying = false;
                        CrashReporter.instance.report(e, true);
                    }
                }
                return true;
            }
            default:
                try {
                    // A tap dismisses the conference zoom dialog and reports the tap as not
                    // consumed.
                    ConferenceGridController controller = (ConferenceGridController) this.target;
                    controller.zoomDialog.dismiss();
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return false;
        }
    }
}
