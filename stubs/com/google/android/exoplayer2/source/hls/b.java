// Stand-in for an R8-made API-30 outline that the code reaches as com.google.android.exoplayer2.source.hls.b
// (not part of ExoPlayer): lets the window draw behind the system bars.
package com.google.android.exoplayer2.source.hls;

import android.view.Window;

public final class b {
    private b() {
    }

    /** Window.setDecorFitsSystemWindows(false) (API 30). */
    public static void y(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
