// Stand-in for the target-tooltip library's builder under the name the code gives it (tooltip.TooltipBuilder): the
// settings of one tooltip, fixed once its TooltipView is made.
package tooltip;

import android.view.View;

public class TooltipBuilder {
    public int id;
    public View anchor;
    public BannerPlacement placement = BannerPlacement.BOTTOM;
    public CharSequence text;
    /** The layout of the tooltip; its first TextView shows the text. 0 for a plain TextView. */
    public int layoutResource;
    /** The text appearance style. */
    public int styleResource;
    /** The style attribute of the theme to take the style from; 0 for none. */
    public int attrResource;
    public int arrowPosition;
    public boolean showArrow;
    /** How long after show() the tooltip appears, in ms. */
    public long delayMillis;
    /** How long after it appears touches start to close it, in ms. */
    public long durationMillis;
    /** How long it stays, in ms; 0 for as long as no touch closes it. */
    public int offset;
    /** The widest it may be, in px; -1 for no limit. */
    public int maxWidth = -1;
    /** Whether a touch closes it. */
    public boolean dismissOnTouch;
    boolean built;

    /** Throws once a TooltipView was made from these settings. */
    public void checkNotBuilt() {
        if (built) {
            throw new IllegalStateException("the tooltip is already built");
        }
    }
}
