/*
 * Runs one of several UI jobs on demand, chosen by the integer kind: sliding a text view in,
 * posting a follow-up to the UI thread, sending a broadcast command, showing two avatar badges,
 * sizing and loading an image, moving a view to a point, animating drag and block hints, moving a
 * board view, or setting a crop image. The four typed constructors fix kinds 5 to 8 and decide
 * which argument lands in which slot. The general constructor accepts any kind. In run, each case
 * casts the four untyped slots to the types it expects, so the objects passed in must match the
 * kind. Exceptions thrown inside a case's try block are passed to ErrorReporter instead of
 * propagating.
 */
package app.broadcast;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.eris.activity.ActivityActionHandler;
import com.mobile.eris.activity.ExternalMediaCallback;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaCallActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.img.crop.CropImageView;
import com.mobile.eris.model.Participant;

import app.candy2.UiRunnable;
import app.ui.CallbackDispatcher;
import app.ui.PhotoCompressor;
import app.candy.CandyBoardAnimator;
import app.broadcast.game.GameActionRunnable;
import app.broadcast.game.JBlockEffects;
import app.broadcast.game.MultiCallbackListener;
import app.broadcast.game.UiTask;
import animation.reaction.BroadcastEffects;
import app.storage.ImageLoader;
import app.story.TaskCallback;
import app.util.AppGlobals.ErrorReporter;
import app.util.AppGlobals.UiUtils;

public final class AnimationTask implements Runnable {

    /**
     * Untyped slots whose meaning depends on kind; each case in run reads them under its own
     * casts.
     */
    public final Object host;
    public final Object payload;
    public final Object extra;
    public final Object extraTwo;
    /**
     * Selects the case in run; any value outside 0 to 8 falls to the default branch, which sets a
     * crop image.
     */
    public final int kind;

    public AnimationTask(Object host, Object payload, Object extra, Object extraTwo, int kind) {
        this.kind = kind;
        this.host = host;
        this.payload = payload;
        this.extra = extra;
        this.extraTwo = extraTwo;
    }

    /**
     * Kind 8: run passes extra as the view, then payload (toPoint) and extraTwo (fromPoint) to
     * animateView, in that argument order.
     */
    public AnimationTask(CandyBoardAnimator gridPresenter, View extraView, Point toPoint, Point fromPoint) {
        this.kind = 8;
        this.host = gridPresenter;
        this.extra = extraView;
        this.payload = toPoint;
        this.extraTwo = fromPoint;
    }

    /**
     * Kind 7: the board goes in payload, the compressor in extraTwo and the block view in extra,
     * matching the casts in case 7.
     */
    public AnimationTask(JBlockEffects hintAnimator, FlexboxLayout squareBoard, PhotoCompressor compression, View blockView) {
        this.kind = 7;
        this.host = hintAnimator;
        this.payload = squareBoard;
        this.extraTwo = compression;
        this.extra = blockView;
    }

    /**
     * Kind 5: case 5 never reads the listener kept in host directly; it attaches an
     * AnimationStepListener built from this task.
     */
    public AnimationTask(View cardView, Point deckPoint, DecelerateInterpolator interpolator, MultiCallbackListener listener) {
        this.kind = 5;
        this.extra = cardView;
        this.payload = deckPoint;
        this.extraTwo = interpolator;
        this.host = listener;
    }

    /**
     * Kind 6: the container goes in payload, because case 6 casts payload to LinearLayout and
     * extraTwo to the measured reference view.
     */
    public AnimationTask(JBlockEffects hintAnimator, View dragHintView, View targetView, LinearLayout container) {
        this.kind = 6;
        this.host = hintAnimator;
        this.extra = dragHintView;
        this.extraTwo = targetView;
        this.payload = container;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                TextView view = (TextView) payload;
                try {
                    UiUtils.trackStep(187);
                    // Despite its name, centerX holds the parent's full measured width, which is
                    // halved below. With a parent 1080 wide and a view 200 wide, the view starts
                    // at x = -200 and ends at 540 - 100 = 440 (integer division).
                    int centerX = ((RelativeLayout) view.getParent()).getMeasuredWidth();
                    // Slides the text in from the left edge to the middle of its parent
                    view.setX(-view.getMeasuredWidth());
                    ObjectAnimator animation = ObjectAnimator.ofFloat(view, "x", (centerX / 2) - (view.getMeasuredWidth() / 2));
                    animation.setDuration(500L);
                    // The listener receives the parent width along with this task.
                    animation.addListener(new AnimationStepListener(this, centerX, 0));
                    animation.start();
                } catch (Exception ex) {
                    ErrorReporter.instance.reportSafely(ex, true);
                }
                break;
            case 1:
                try {
                    UiUtils.trackStep(205);
                    ((NextMatchController) host).activity.runOnUiThread(new BroadcastTaskRunnable(this, 19));
                } catch (Exception ex) {
                    ErrorReporter.instance.reportSafely(ex, true);
                }
                break;
            case 2:
                LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) payload;
                try {
                    // extraTwo must be a decimal integer string; if it is not, parseInt throws,
                    // the exception is reported and no command is sent.
                    activity.broadcastController.requestManager.sendCommand(activity.broadcastController.broadcast.getId(), (String) extra, Integer.parseInt((String) extraTwo));
                } catch (Exception ex) {
                    ErrorReporter.instance.reportSafely(ex, true);
                }
                break;
            case 3:
                Participant left = (Participant) payload;
                Participant right = (Participant) extra;
                BroadcastEffects giftsHelper = (BroadcastEffects) host;

                Point screenSize;
                try {
                    screenSize = UiUtils.getScreenSize(giftsHelper.activity);
                    // The two-slot array is shared with the updater, so both badge calls below
                    // feed into the same callback state.
                    View[] views = new View[2];
                    TaskCallback updater = new TaskCallback(giftsHelper, 3, views, screenSize);
                    // Each badge is half the screen width, rounded; a 1080-pixel-wide screen gives
                    // 540.
                    int size = Math.round(screenSize.x * 0.5f);
                    giftsHelper.showAvatarBadge(left, true, size, updater);
                    giftsHelper.showAvatarBadge(right, false, size, updater);
                } catch (Exception ex) {
                    ErrorReporter.instance.reportSafely(ex, true);
                    // Returning here means the success callback below runs only if both
                    // showAvatarBadge calls returned without throwing.
                    return;
                }
                app.base2.AsyncCallback gift = (app.base2.AsyncCallback) extraTwo;
                try {
                    gift.onSuccesfull();
                } catch (Exception ex) {
                    ErrorReporter.instance.reportSafely(ex, true);
                }
                break;
            case 4:
                RelativeLayout participantLayout = (RelativeLayout) extra;
                ImageViewObserver imgObserver = (ImageViewObserver) payload;
                try {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgObserver.getLayoutParams();
                    params.width = participantLayout.getMeasuredWidth();
                    params.height = participantLayout.getMeasuredHeight();
                    imgObserver.setLayoutParams(params);
                    imgObserver.setImageChangeListener(new ActivityActionHandler(this, 5));
                    ImageLoader loader = (ImageLoader) MainActivity.components.imageLoader;
                    MediaCallActivity controller = (MediaCallActivity) host;
                    loader.loadImage(controller.contact, "mobileApp=true", imgObserver, "loadAsBitmap");
                } catch (Exception ex) {
                    ErrorReporter.instance.reportSafely(ex, true);
                }
                break;
            case 5:
                Point position = (Point) payload;
                View giftView = (View) extra;
                Animator animatorX;
                Animator animatorY;
                try {
                    giftView.setVisibility(View.VISIBLE);
                    // Each animator gets a single target value, so it animates from the view's
                    // current translation to the position.
                    animatorX = ObjectAnimator.ofFloat(giftView, "translationX", new float[]{position.x});
                    animatorY = ObjectAnimator.ofFloat(giftView, "translationY", new float[]{position.y});
                } catch (Exception ex) {
                    ErrorReporter.instance.reportSafely(ex, true);
                    // If the view or either animator cannot be set up, nothing is started.
                    return;
                }
                DecelerateInterpolator interpolator = (DecelerateInterpolator) extraTwo;
                try {
                    animatorX.setInterpolator(interpolator);
                    animatorY.setInterpolator(interpolator);
                    // Both axes share the interpolator and the 600 ms duration, so the view moves
                    // diagonally in one motion.
                    long giftPresentationDuration = 600;
                    animatorX.setDuration(giftPresentationDuration);
                    animatorY.setDuration(giftPresentationDuration);
                    // One listener instance is attached to both animators, so it receives end
                    // events from each of them.
                    AnimationStepListener animListener = new AnimationStepListener(this, 1);
                    animatorX.addListener(animListener);
                    animatorY.addListener(animListener);
                    animatorX.start();
                    animatorY.start();
                } catch (Exception ex) {
                    ErrorReporter.instance.reportSafely(ex, true);
                }
                break;
            case 6:
                LinearLayout input = (LinearLayout) payload;
                View viewInformation = (View) extraTwo;
                JBlockEffects hintAnimator = (JBlockEffects) host;
                View targetPosition = (View) extra;
                try {
                    Point varBlock = UiUtils.getViewPosition(targetPosition);
                    Point varNode = UiUtils.getViewPosition(viewInformation);
                    Point fromPosition = new Point();
                    // This centres the input horizontally over viewInformation, relative to
                    // targetPosition. For example, varNode.x 300, width 100, input width 40 and
                    // varBlock.x 50 give 300 + 50 - 20 - 50 = 280.
                    fromPosition.x = (varNode.x + (viewInformation.getMeasuredWidth() / 2) - (input.getMeasuredWidth() / 2)) - varBlock.x;
                    // The start sits 10 dp above viewInformation's top, measured relative to
                    // targetPosition.
                    fromPosition.y = (varNode.y - varBlock.y) - UiUtils.dpToPx(hintAnimator.activity, 10);
                    Point toPosition = new Point();
                    // The motion is vertical only: x is unchanged and y ends 16 dp above
                    // targetPosition's bottom edge.
                    toPosition.x = fromPosition.x;
                    toPosition.y = targetPosition.getHeight() - UiUtils.dpToPx(hintAnimator.activity, 16);
                    JBlockEffects.animateDragHint(hintAnimator, (ViewGroup) targetPosition, input, fromPosition, toPosition);
                } catch (Exception ex) {
                    ErrorReporter.instance.reportSafely(ex, true);
                }
                break;
            case 7:
                View view3 = (View) extra;
                PhotoCompressor compression = (PhotoCompressor) extraTwo;
                JBlockEffects hintAnimator3 = (JBlockEffects) host;
                try {
                    Point fromPosition = hintAnimator3.randomPointOutsideBoard();
                    Point toPoint = new Point();
                    Point boardPosition = UiUtils.getViewLocation(hintAnimator3.gameState.rootView);
                    Point squarePosition = UiUtils.getViewLocation((FlexboxLayout) payload);
                    Bitmap viewBitmap = hintAnimator3.makeBlockBitmap(compression.height);
                    // boardPosition.x cancels out, leaving squarePosition.x + dest.x - half of
                    // view3's width + 5 dp; compression.destFile must hold a Point here. Square at
                    // 100, dest 40 and width 60 give 110 plus 5 dp.
                    toPoint.x = (squarePosition.x - boardPosition.x) + (boardPosition.x + ((Point) compression.destFile).x) - (view3.getWidth() / 2) + UiUtils.dpToPx(hintAnimator3.activity, 5);
                    // Likewise, y reduces to squarePosition.y + dest.y - half the bitmap height -
                    // view3's height - half a cell.
                    toPoint.y = (squarePosition.y - boardPosition.y) + (boardPosition.y + ((Point) compression.destFile).y) - (viewBitmap.getHeight() / 2) - view3.getHeight() - (hintAnimator3.board.getCellSize() / 2);
                    hintAnimator3.animateViewTo((View) extra, fromPosition, toPoint, 500, null, null);
                    long blockResetDuration = 2000;
                    // A no-argument Handler binds to the calling thread's Looper, so this case
                    // must run on a Looper thread. After 2000 ms, UiTask kind 7 runs with the same
                    // start and end points.
                    new Handler().postDelayed(new UiTask(7, this, fromPosition, toPoint, false), blockResetDuration);
                } catch (Exception ex) {
                    ErrorReporter.instance.reportSafely(ex, true);
                }
                break;
            case 8:
                CandyBoardAnimator gridPresenter = (CandyBoardAnimator) host;
                try {
                    // The move lasts 500 ms and passes null for the last two arguments.
                    gridPresenter.animateView((View) extra, (Point) payload, (Point) extraTwo, 500, null, null);
                } catch (Exception ex) {
                    ErrorReporter.instance.reportSafely(ex, true);
                }
                break;
            default:
                CropImageView cropImageView = (CropImageView) host;
                try {
                    // loading stays true only while setImage runs, because the finally block
                    // clears it even on failure.
                    cropImageView.loading.set(true);
                    CropImageView.setImage(cropImageView, (Bitmap) payload, (Uri) extra);
                    // The follow-up is posted to the crop view's handler, so it runs after this
                    // call returns.
                    cropImageView.handler.post(new GameActionRunnable(this, 17));
                } catch (Exception ex) {
                    ExternalMediaCallback mediaCropCallback = (ExternalMediaCallback) extraTwo;
                    // The error callback is delivered on the main thread
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        mediaCropCallback.onError();
                    } else {
                        // Off the main thread, the failure is posted as UiRunnable kind 14
                        // carrying the exception.
                        cropImageView.handler.post(new UiRunnable(mediaCropCallback, 14, ex, false));
                    }
                } finally {
                    // This clears loading as soon as setImage returns or fails, before the posted
                    // follow-up has run.
                    cropImageView.loading.set(false);
                }

        }
    }
}
