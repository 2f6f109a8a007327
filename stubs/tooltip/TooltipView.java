// Stand-in for the target-tooltip library's tooltip view under the name the code gives it (tooltip.TooltipView): a
// text bubble added to the anchor's window beside the anchor, after its delay; it goes after its time, on a touch
// when it closes on touch, or when the anchor leaves the window.
package tooltip;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class TooltipView extends FrameLayout {
    private final TooltipBuilder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView textView;
    private long shownAt;
    private final Runnable showTask = this::showNow;
    /** The anchor, while the tooltip follows it. */
    public Reference<View> anchorRef;
    /** Whether the tooltip goes when its anchor leaves the window. */
    public boolean dismissOnDetach = true;
    /** Closes the tooltip when the anchor leaves the window. */
    public final OnAttachStateChangeListener attachStateListener = new OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            detachAnchor(v);
            releaseAnchor(v);
            v.removeOnAttachStateChangeListener(this);
            if (dismissOnDetach) {
                dismiss(false);
            }
        }
    };

    public TooltipView(Context context, TooltipBuilder builder) {
        super(context);
        this.builder = builder;
        builder.built = true;
        View content = builder.layoutResource != 0
                ? LayoutInflater.from(context).inflate(builder.layoutResource, this, false) : null;
        textView = content == null ? null : firstTextView(content);
        if (textView == null) {
            content = textView = new TextView(context);
            textView.setBackgroundColor(0xee333333);
            textView.setTextColor(0xffffffff);
            int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(pad, pad, pad, pad);
        }
        if (builder.styleResource != 0) {
            textView.setTextAppearance(builder.styleResource);
        }
        textView.setText(builder.text);
        if (builder.maxWidth > 0) {
            textView.setMaxWidth(builder.maxWidth);
        }
        // Only the text content is added, and showArrow and arrowPosition are never read, so no
        // arrow is drawn here; the library draws an arrow pointing at the anchor when one is asked
        // for.
        addView(content);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private static TextView firstTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void show() {
        View anchor = builder.anchor;
        if (anchor == null) {
            return;
        }
        anchorRef = new WeakReference<>(anchor);
        anchor.addOnAttachStateChangeListener(attachStateListener);
        handler.postDelayed(showTask, builder.delayMillis);
    }

    private void showNow() {
        View anchor = anchorRef == null ? null : anchorRef.get();
        if (anchor == null || anchor.getWindowToken() == null || !(anchor.getRootView() instanceof ViewGroup)) {
            return;
        }
        ViewGroup root = (ViewGroup) anchor.getRootView();
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        int x = at[0] + (anchor.getWidth() - w) / 2;
        int y = at[1] + (anchor.getHeight() - h) / 2;
        switch (builder.placement) {
            case TOP: y = at[1] - h; break;
            case BOTTOM: y = at[1] + anchor.getHeight(); break;
            case LEFT: x = at[0] - w; break;
            case RIGHT: x = at[0] + anchor.getWidth(); break;
            default: break;
        }
        // The position is worked out once and clamped only at the left and top edges; the library
        // also tracks the anchor's later moves and can pick another side when the tooltip does not
        // fit.
        setTranslationX(Math.max(0, x));
        setTranslationY(Math.max(0, y));
        root.addView(this);
        shownAt = System.currentTimeMillis();
        if (builder.offset > 0) {
            handler.postDelayed(() -> dismiss(false), builder.offset);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (builder.dismissOnTouch && event.getAction() == MotionEvent.ACTION_DOWN
                && System.currentTimeMillis() - shownAt >= builder.durationMillis) {
            dismiss(false);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Stops following the anchor's moves. */
    public void detachAnchor(View anchor) {
        handler.removeCallbacks(showTask);
    }

    /** Lets go of the anchor. */
    public void releaseAnchor(View anchor) {
        anchorRef = null;
    }

    /** Takes the tooltip off the screen; the stand-in does not animate. */
    public void dismiss(boolean animate) {
        handler.removeCallbacksAndMessages(null);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }
}
