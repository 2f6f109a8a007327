package app.filter;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import java.util.HashMap;

/** The beauty filter's levels (by BeautyParameter) for the broadcaster's camera. */
public final class BeautyFilterController {
    public final int kind;
    public HashMap levels;
    public LiveVideoBroadcastActivity activity;

    public BeautyFilterController(int kind) {
        this.kind = kind;
    }
}
