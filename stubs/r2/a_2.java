// Stand-in for the banner library's removal task under its R8-renamed name (r2.a_2).
package r2;

import popup.PopupDismissTask;

public class a_2 extends PopupDismissTask {
    public a_2(b view, int kind) {
        super(view, kind);
    }
}
