// Stand-in for an R8-made API-28 outline that the code reaches as com.bumptech.glide.load.resource.drawable.a_2
// (not part of Glide): shows the dividers between a menu's groups.
package com.bumptech.glide.load.resource.drawable;

import android.view.Menu;

public final class a_2 {
    private a_2() {
    }

    /** Menu.setGroupDividerEnabled(true) (API 28). */
    public static void j(Menu menu) {
        menu.setGroupDividerEnabled(true);
    }
}
