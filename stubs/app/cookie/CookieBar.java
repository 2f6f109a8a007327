// Stand-in for a CookieBar-style banner library's bar (r2.d) under the name the code gives it (app.cookie.CookieBar):
// made with settings it holds a new banner view; made without, it dismisses the banners the activity shows.
package app.cookie;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cookiebar.CookieBarParams;
import popup.PopupView;

public class CookieBar {
    /** The banner view, not yet on the screen; null for a bar made without settings. */
    public final PopupView view;

    public CookieBar(Activity activity, CookieBarParams params) {
        if (params == null) {
            view = null;
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            dismissAll(decor);
            dismissAll((ViewGroup) decor.findViewById(android.R.id.content));
        } else {
            view = new r2.b(activity, params);
        }
    }

    private static void dismissAll(ViewGroup parent) {
        if (parent == null) {
            return;
        }
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            View child = parent.getChildAt(i);
            if (child instanceof PopupView) {
                ((PopupView) child).apply(null);
            }
        }
    }
}
