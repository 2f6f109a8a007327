// Stand-in for an R8-made API-29 outline that the code reaches as com.huawei.hms.framework.common.a_2
// (not part of Huawei's SDK): stops the system from enforcing contrast behind the navigation bar.
package com.huawei.hms.framework.common;

import android.view.Window;

public final class a_2 {
    private a_2() {
    }

    /** Window.setNavigationBarContrastEnforced(false) (API 29). */
    public static void g(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
