// Stand-in for the banner library's bar under its R8-renamed name (r2.d).
package r2;

import android.app.Activity;

import app.cookie.CookieBar;

public class d extends CookieBar {
    /** The banner view (the same as view). */
    public final b a_4;

    public d(Activity activity, c params) {
        super(activity, params);
        a_4 = (b) view;
    }
}
