/*
 * Mutable option bag read by AnimationLoader.createView and CompositionResultListener. A null
 * boxed field means the option is not set and is skipped. createView fills null sizes in place.
 */
package app.base2;

import android.view.ViewGroup;

import com.mobile.eris.activity.BaseActivity;

public final class AnimationParams {

    /**
     * Only centered is set, and all other fields keep their defaults.
     */
    public static AnimationParams createCentered() {
        AnimationParams a = new AnimationParams();
        a.centered = true;
        return a;
    }

    public Long delayMillis;
    public Integer topMargin;
    public Integer leftMargin;
    public boolean centered;
    public BaseActivity activity;
    public String source;
    public ViewGroup container;
    public Integer repeatCount;
    public Integer minWidth, minHeight;
    public boolean loop;
    public Float speed;
    public AsyncCallback listener;
    public String layoutMode;
}
