// Stand-in for the banner library's bar (r2.d) under another name the code gives it (popup.PopupBar).
package popup;

import android.app.Activity;

import app.cookie.CookieBar;
import cookiebar.CookieBarParams;

public class PopupBar extends CookieBar {
    public PopupBar(Activity activity, CookieBarParams params) {
        super(activity, params);
    }
}
