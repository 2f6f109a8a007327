/*
 * Handles several unrelated callbacks, chosen by kind and target: draining a DataCacheManager
 * stack after each result, refreshing contacts, animating a radial menu's items in and out around
 * a center point, scaling camera frames and pushing them into an effect session, requesting and
 * delivering chat translations, and opening the photo picker. The target field holds whatever
 * object the current use needs, and each method casts it to that type, so a handler built for one
 * use cannot serve another. The animating field is reused in the same way: a refresh flag for
 * result callbacks, a running flag for menu animations, a keep-original flag for translations and
 * a mode switch for openPicker.
 */
package app.util;

import app.call.ActionDispatcher;
import app.chat.image.FileUploader;
import app.chat.image.LocalPhotoPicker;
import app.chat.request.ResponseHandler;
import app.util.CrashReporter;
import app.effect.EffectBuffer;
import app.effect.EffectType;
import app.effect.SessionHandle;
import app.broadcast.BroadcastStateHandler;
import app.media.FrameSize;
import app.recorder.CallRecorder;
import app.recorder.RecordBuffer;
import app.storage.ImageLoader;
import app.storage.VoidCallback;
import app.story.TaskCallback;
import app.ui.ChatTranslatorPanel;
import app.ui.DismissAnimationListener;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Point;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.common.nativecall.YuvNative;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.PickerCallback;
import com.mobile.eris.custom.ProgressAnimatorListener;
import com.mobile.eris.model.ServerResponse;

import radialmenu.MenuPresenter;
import radialmenu.RadialMenuItem;

import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import app.util.AppGlobals.ActivityHelper;

public class ActionHandler
implements VoidCallback,
ResponseHandler,
PickerCallback {
    /**
     * Selects the branch in onSuccess and onFailure: 0 drains the DataCacheManager held in target,
     * and every other value takes the default branch.
     */
    public final int kind;
    public Object target;
    public boolean animating;
    /**
     * Kind 4 with no target: onFailure does nothing, and onSuccess acts only if animating is set
     * later.
     */
    public ActionHandler() {
        this.kind = 4;
        this.animating = false;
    }

    /**
     * Kind 1: on success, when bl is true, refreshes contacts and then notifies the callback with
     * null; a null callback is allowed and skipped.
     */
    public ActionHandler(boolean bl, TaskCallback taskCallback) {
        this.kind = 1;
        this.animating = bl;
        this.target = taskCallback;
    }

    public ActionHandler(int n, Object object, boolean bl) {
        this.kind = n;
        this.target = object;
        this.animating = bl;
    }

    /**
     * Leaves target null and animating false, so only uses that set target later can work.
     */
    public ActionHandler(int n) {
        this.kind = n;
    }

    private final void reset() {
    }

    @Override
    public void onEmpty() {
    }

    @Override
    public void onFailure() {
        // Only kind 0 falls through past the switch; any other kind ignores the failure.
        switch (this.kind) {
            default: {
                return;
            }
            case 0: 
        }
        DataCacheManager dataCacheManager = (DataCacheManager)this.target;
        // An empty stack means there is nothing left, so processNext runs only while items remain;
        // a failed item does not stop the remaining ones.
        if (((Stack)dataCacheManager.state).isEmpty()) return;
        dataCacheManager.processNext();
    }

    @Override
    public void onSuccess() {
        switch (this.kind) {
            default: {
                // Both the refresh and the callback depend on the flag; with it false, a success
                // is ignored.
                if (this.animating) {
                    ((MainActivity)ActivityHelper.getInstance().activity).refreshContacts();
                    TaskCallback taskCallback = (TaskCallback)this.target;
                    if (taskCallback == null) return;
                    taskCallback.onSuccesfull(null);
                }
                return;
            }
            case 0: 
        }
        // Kind 0 refreshes on the same flag, then continues draining the DataCacheManager stack as
        // onFailure does.
        if (this.animating) {
            ((MainActivity)ActivityHelper.getInstance().activity).refreshContacts();
        }
        DataCacheManager dataCacheManager = (DataCacheManager)this.target;
        if (((Stack)dataCacheManager.state).isEmpty()) return;
        dataCacheManager.processNext();
    }

    /**
     * Collapses every item from its laid-out position into the center point while spinning,
     * shrinking and fading it. The translation is the gap from the item's margin to a margin that
     * centers it on point, with distance and angle used as the halved extents: offsetX 300,
     * point.x 200 and distance 40 give -(300 - 200 + 20) = -120, a move of 120 px to the left.
     * Throws if no MenuPresenter is set.
     */
    public void animateOpen(Point point) {
        MenuPresenter menuPresenter = (MenuPresenter)this.target;
        if (menuPresenter == null) {
            throw new NullPointerException("MenuAnimationHandler cannot animate without a valid FloatingActionMenu.");
        }
        this.animating = true;
        Animator firstAnimator = null;
        for (int i = 0; i < ((MenuPresenter)this.target).items.size(); ++i) {
            PropertyValuesHolder[] holders = new PropertyValuesHolder[6];
            Property propertyX = View.TRANSLATION_X;
            int translationX = -(((RadialMenuItem)((MenuPresenter)this.target).items.get(i)).offsetX - point.x + ((RadialMenuItem)((MenuPresenter)this.target).items.get(i)).distance / 2);
            holders[0] = PropertyValuesHolder.ofFloat(propertyX, translationX);
            Property propertyY = View.TRANSLATION_Y;
            int translationY = -(((RadialMenuItem)((MenuPresenter)this.target).items.get(i)).offsetY - point.y + ((RadialMenuItem)((MenuPresenter)this.target).items.get(i)).angle / 2);
            holders[1] = PropertyValuesHolder.ofFloat(propertyY, translationY);
            holders[2] = PropertyValuesHolder.ofFloat(View.ROTATION, -720.0f);
            holders[3] = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f);
            holders[4] = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f);
            holders[5] = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f);
            ObjectAnimator itemAnimator = ObjectAnimator.ofPropertyValuesHolder(((RadialMenuItem)((MenuPresenter)this.target).items.get(i)).button, holders);
            itemAnimator.setDuration(500L);
            itemAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            itemAnimator.addListener(new ProgressAnimatorListener(this, (RadialMenuItem)((MenuPresenter)this.target).items.get(i), 2));
            if (i == 0) {
                firstAnimator = itemAnimator;
            }
            // Delays count down with the index: three items start after 60, 40 and 20 ms, so the
            // last item moves first and item 0 moves last. With equal 500 ms durations, item 0
            // also ends last, which is why the dismiss listener goes on its animator.
            itemAnimator.setStartDelay((long)((MenuPresenter)this.target).items.size() * 20 - (long)i * 20);
            itemAnimator.start();
        }
        // An empty item list starts no animation and adds no listener.
        if (firstAnimator == null) return;
        firstAnimator.addListener(new DismissAnimationListener(this, 18));
    }

    /**
     * Runs the reverse motion. Each item is first forced invisible at zero scale, then grows,
     * spins and fades in while moving by the positive form of the same offset, from the center out
     * to offsetX/offsetY, with a slight overshoot. Throws if no MenuPresenter is set.
     */
    public void animateClose(Point point) {
        MenuPresenter menuPresenter = (MenuPresenter)this.target;
        if (menuPresenter == null) {
            throw new NullPointerException("MenuAnimationHandler cannot animate without a valid FloatingActionMenu.");
        }
        this.animating = true;
        Animator firstAnimator = null;
        for (int i = 0; i < ((MenuPresenter)this.target).items.size(); ++i) {
            ((RadialMenuItem)((MenuPresenter)this.target).items.get(i)).button.setScaleX(0.0f);
            ((RadialMenuItem)((MenuPresenter)this.target).items.get(i)).button.setScaleY(0.0f);
            ((RadialMenuItem)((MenuPresenter)this.target).items.get(i)).button.setAlpha(0.0f);
            PropertyValuesHolder[] holders = new PropertyValuesHolder[6];
            Property propertyX = View.TRANSLATION_X;
            float translationX = ((RadialMenuItem)((MenuPresenter)this.target).items.get(i)).offsetX - point.x + ((RadialMenuItem)((MenuPresenter)this.target).items.get(i)).distance / 2;
            holders[0] = PropertyValuesHolder.ofFloat(propertyX, translationX);
            Property propertyY = View.TRANSLATION_Y;
            float translationY = ((RadialMenuItem)((MenuPresenter)this.target).items.get(i)).offsetY - point.y + ((RadialMenuItem)((MenuPresenter)this.target).items.get(i)).angle / 2;
            holders[1] = PropertyValuesHolder.ofFloat(propertyY, translationY);
            holders[2] = PropertyValuesHolder.ofFloat(View.ROTATION, 720.0f);
            holders[3] = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f);
            holders[4] = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f);
            holders[5] = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f);
            ObjectAnimator itemAnimator = ObjectAnimator.ofPropertyValuesHolder(((RadialMenuItem)((MenuPresenter)this.target).items.get(i)).button, holders);
            itemAnimator.setDuration(500L);
            itemAnimator.setInterpolator(new OvershootInterpolator(0.9f));
            itemAnimator.addListener(new ProgressAnimatorListener(this, (RadialMenuItem)((MenuPresenter)this.target).items.get(i), 1));
            if (i == 0) {
                firstAnimator = itemAnimator;
            }
            // Uses the same staggered delays as animateOpen, so item 0 again finishes last and
            // carries the dismiss listener.
            itemAnimator.setStartDelay((long)((MenuPresenter)this.target).items.size() * 20 - (long)i * 20);
            itemAnimator.start();
        }
        if (firstAnimator == null) return;
        firstAnimator.addListener(new DismissAnimationListener(this, 18));
    }

    /**
     * Scales a frame to fit the session's maximum size while keeping its aspect ratio, rounds both
     * sides to multiples of 16, and lets the session adjust that size. It then converts the frame
     * to RGBA at the adjusted size and pushes it as a sharing or message effect. A null or empty
     * frame is dropped silently, and any exception is reported instead of thrown.
     */
    public void sendVideoFrame(byte[] frame, int width, int height, boolean sharing, int rotation, int mode) {
        SessionHandle sessionHandle = (SessionHandle)this.target;
        if (frame == null) return;
        try {
            if (frame.length == 0) return;
            int frameWidth = sessionHandle.getMaxSize().width;
            int maxHeight = sessionHandle.getMaxSize().height;
            int frameHeight;
            int sourceWidth;
            // a rotated frame swaps width and height
            if (rotation % 180 != 0) {
                frameHeight = width;
                sourceWidth = height;
            } else {
                sourceWidth = width;
                frameHeight = height;
            }
            // Worked example with a 640x480 maximum: a 1280x720 frame at rotation 90 becomes 720
            // wide and 1280 high. Since 720 > 640, the height scales to round(640/720*1280) =
            // 1138. Since 1138 > 480, the width becomes round(480/1138*640) = 270 and the height
            // 480.
            if (sourceWidth > frameWidth) {
                frameHeight = Math.round((float) frameWidth / sourceWidth * frameHeight);
            } else {
                frameWidth = sourceWidth;
            }
            if (frameHeight > maxHeight) {
                frameWidth = Math.round((float) maxHeight / frameHeight * frameWidth);
                frameHeight = maxHeight;
            }
            int alignedWidth;
            int heightBlocks;
            if (sharing) {
                // A sharing frame at the height cap shrinks to 70%: 270x480 becomes 189x336 and
                // aligns to 192x336. The same frame, when not sharing, aligns to 272x480.
                if (frameHeight >= maxHeight) {
                    int reducedHeight = Math.round(frameHeight * 0.7F);
                    frameWidth = frameWidth * reducedHeight / frameHeight;
                    frameHeight = reducedHeight;
                }
                alignedWidth = Math.round(frameWidth / 16.0F) * 16;
                heightBlocks = Math.round(frameHeight / 16.0F);
            } else {
                alignedWidth = Math.round(frameWidth / 16.0F) * 16;
                heightBlocks = Math.round(frameHeight / 16.0F);
            }
            FrameSize size = sessionHandle.adjustSize(alignedWidth, heightBlocks * 16, true);
            int outWidth = size.width;
            int outHeight = size.height;
            // The converter gets the original width, height and rotation along with the target
            // size, so rotation and scaling both happen inside the native call.
            byte[] rgba = sharing ? YuvNative.getInstance().yuvlib_NV420ToRGBA(frame, width, height, outWidth, outHeight, false, rotation, mode)
                    : YuvNative.getInstance().yuvlib_NV420ToRGBA2(frame, width, height, outWidth, outHeight, false, rotation, mode);
            EffectType effectType = sharing ? EffectType.VIDEO_SHARING : EffectType.VIDEO_MESSAGE;
            EffectBuffer effectBuffer = new EffectBuffer();
            effectBuffer.data = rgba;
            effectBuffer.width = outWidth;
            effectBuffer.height = outHeight;
            sessionHandle.pushFrame(effectBuffer, effectType, true);
            return;
        }
        catch (Exception e) {
            CrashReporter.reportSafely(e, false);
        }
    }

    /**
     * Clears every transform an animation left and bakes the end position into the margins, so the
     * view stays where it appeared. State 1 places the item at its offset. State 2 centers it on
     * the menu's center and removes the button from the content view. Any other state only resets
     * the transforms.
     */
    public void layoutItem(RadialMenuItem menuItem2, int state) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)menuItem2.button.getLayoutParams();
        menuItem2.button.setTranslationX(0.0f);
        menuItem2.button.setTranslationY(0.0f);
        menuItem2.button.setRotation(0.0f);
        menuItem2.button.setScaleX(1.0f);
        menuItem2.button.setScaleY(1.0f);
        menuItem2.button.setAlpha(1.0f);
        if (state == 1) {
            layoutParams.setMargins(menuItem2.offsetX, menuItem2.offsetY, 0, 0);
            menuItem2.button.setLayoutParams(layoutParams);
            return;
        }
        if (state != 2) return;
        Point point = ((MenuPresenter)this.target).getCenter();
        layoutParams.setMargins(point.x - menuItem2.distance / 2, point.y - menuItem2.angle / 2, 0, 0);
        menuItem2.button.setLayoutParams(layoutParams);
        ((ViewGroup)((MenuPresenter)this.target).getContentView()).removeView(menuItem2.button);
    }

    /**
     * Keeps showOriginal in animating for onPostExecute, then sends request code 31 with the built
     * URL and the unchanged text as extra arguments. The text placed in the query is first passed
     * through stripMarkup. Errors while building or sending are reported, and no result follows.
     */
    public void translateText(String text, String sourceLanguage, String targetLanguage, boolean showOriginal) {
        try {
            this.animating = showOriginal;
            ((ImageLoader)MainActivity.controller.loader).request(this, 31, false, "https://clients5.google.com/translate_a/single?dj=1&dt=t&dt=sp&dt=ld&dt=bd&client=dict-chrome-ex&sl=" + sourceLanguage + "&tl=" + targetLanguage + "&q=" + ChatTranslatorPanel.stripMarkup(text), text);
            return;
        }
        catch (Exception e) {
            CrashReporter.reportSafely(e, true);
        }
    }

    @Override
    public void openPicker() {
        // Expects target to be a LocalPhotoPicker. During a live broadcast, it marks the service
        // connection as stopping before leaving the activity. It creates the uploader if needed
        // and starts the picker with result code 24; animating selects mode 6 over mode 4.
        LocalPhotoPicker localPhotoPicker = (LocalPhotoPicker)this.target;
        try {
            Intent intent;
            BroadcastStateHandler session;
            if (localPhotoPicker.activity instanceof LiveVideoBroadcastActivity && (session = ((LiveVideoBroadcastActivity)localPhotoPicker.activity).serviceConnection) != null) {
                session.stopping = true;
            }
            if (this.animating) {
                if (localPhotoPicker.uploader == null) {
                    localPhotoPicker.uploader = new FileUploader();
                }
                intent = FileUploader.createPickerIntent(6, true);
            } else {
                if (localPhotoPicker.uploader == null) {
                    localPhotoPicker.uploader = new FileUploader();
                }
                intent = FileUploader.createPickerIntent(4, true);
            }
            localPhotoPicker.activity.startActivityForResult(intent, 24);
            return;
        }
        catch (Throwable t) {
            CrashReporter.reportSafely(t, true);
        }
    }

    @Override
    public void onPostExecute(MainActivity activity, int requestCode, ServerResponse serverResponse) throws JSONException {
        // A failed response leaves the recorder untouched.
        if (!serverResponse.isSuccess()) return;
        JSONArray sentences = serverResponse.getBody().getJSONArray("sentences");
        StringBuilder stringBuilder = new StringBuilder();
        // Joins the trans field of every sentence with no separator; an empty array yields an
        // empty string, which is still written.
        for (int i = 0; i < sentences.length(); ++i) {
            stringBuilder.append(sentences.getJSONObject(i).getString("trans"));
        }
        String translated = stringBuilder.toString();
        // When the original was requested, passes the translation, the markup pieces and the
        // second request argument to a helper and uses its result.
        if (this.animating) {
            translated = androidx.datastore.preferences.protobuf.a_2.A(translated, "<font color=\"#fef1b5\"><small>&nbsp;{", (String)serverResponse.getArgs()[1], "}</small></font>");
        }
        ActionDispatcher actionDispatcher = (ActionDispatcher)this.target;
        CallRecorder callRecorder = (CallRecorder)actionDispatcher.data;
        try {
            // Expects target to be an ActionDispatcher whose data is a CallRecorder and whose
            // owner is a RecordBuffer. Recording is cleared before the buffer with the new text is
            // written and flushed.
            callRecorder.recording = false;
            RecordBuffer recordBuffer = (RecordBuffer)actionDispatcher.owner;
            recordBuffer.text = translated;
            callRecorder.write(recordBuffer);
            callRecorder.flush();
            return;
        }
        catch (Exception e) {
            CrashReporter.reportSafely(e, true);
            return;
        }
    }

    @Override
    public String onPreExecute(MainActivity activity, int requestCode, Object ... args) {
        // Returns the first extra argument only for the translation request code 31; other codes
        // get null.
        if (requestCode != 31) return null;
        return (String)args[0];
    }
}
