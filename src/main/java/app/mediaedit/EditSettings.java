/*
 * Serializable set of edit options: an activity reference, an enabled flag, an overlay style
 * holder, and output width, height and quality.
 */
package app.mediaedit;

import app.story.SerializableHolder;

import com.mobile.eris.activity.BaseActivity;

import java.io.Serializable;

public final class EditSettings implements Serializable {

    public BaseActivity options;
    public boolean enabled;
    public SerializableHolder overlayStyle;
    public int width;
    public int height;
    public int quality;
}
