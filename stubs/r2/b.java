// Stand-in for a CookieBar-style banner library's banner view under its R8-renamed name (r2.b): icon, title,
// message and an action button on a coloured strip at the top or bottom of the screen; it goes away after its
// duration or when its action is pressed.
package r2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cookiebar.CookieBarParams;
import popup.DismissListener;
import popup.PopupView;

public class b extends PopupView {
    /** Gravity of the banner: Gravity.TOP (48) or Gravity.BOTTOM (80). */
    public final int h;
    /** Set once the banner is going away. */
    public boolean t;
    /** The handler that times the banner (the same as handler). */
    public final android.os.Handler u = handler;
    /** Called when the banner goes away (the same as dismissListener). */
    public final e_2 s;
    private final long duration;

    public b(Context context, CookieBarParams params) {
        super(context);
        int gravity = params.position != 0 ? params.position : params instanceof c ? ((c) params).h : Gravity.TOP;
        h = gravity;
        duration = params.duration != 0 ? params.duration : params instanceof c ? ((c) params).g : 0;
        s = params.dismissListener;
        dismissListener = s;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        if (params.backgroundColor != 0) {
            setBackgroundColor(context.getColor(params.backgroundColor));
        }
        if (params.iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(params.iconRes);
            addView(icon);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, pad, 0);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (params.title != null) {
            TextView title = new TextView(context);
            title.setText(params.title);
            texts.addView(title);
        }
        if (params.message != null) {
            TextView message = new TextView(context);
            message.setText(params.message);
            texts.addView(message);
        }
        if (params.actionText != null) {
            Button action = new Button(context);
            action.setText(params.actionText);
            if (params.actionColor != 0) {
                action.setTextColor(context.getColor(params.actionColor));
            }
            final DismissListener actionListener = params.actionListener;
            action.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onDismiss();
                    }
                    a(null);
                }
            });
            addView(action);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (duration > 0 && !t) {
            u.postDelayed(new Runnable() {
                @Override
                public void run() {
                    a(null);
                }
            }, duration);
        }
    }

    /** dismiss: hides the banner, removes it 200 ms later and tells afterDismiss, or else the dismiss listener. */
    public void a(DismissListener afterDismiss) {
        if (t) {
            return;
        }
        t = true;
        u.removeCallbacksAndMessages(null);
        setVisibility(GONE);
        u.postDelayed(new a_2(this, 1), 200L);
        DismissListener listener = afterDismiss != null ? afterDismiss : s;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public void apply(DismissListener afterDismiss) {
        a(afterDismiss);
    }
}
