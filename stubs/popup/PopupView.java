// Stand-in for the banner library's banner view (r2.b) under the name the code gives it (popup.PopupView).
package popup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

public abstract class PopupView extends LinearLayout {
    /** The handler that times the banner on the main thread. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Called when the banner goes away. */
    public DismissListener dismissListener;

    protected PopupView(Context context) {
        super(context);
    }

    /** Hides the banner, removes it 200 ms later and tells afterDismiss, or else the dismiss listener. */
    public abstract void apply(DismissListener afterDismiss);
}
