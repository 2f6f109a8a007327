// Stand-in for the target-tooltip library's close policy under the name the code gives it (tooltip.TooltipConfig).
package tooltip;

public class TooltipConfig {
    /** Where the arrow points from, 0 for the middle of the side. */
    public int arrowPosition;

    /** Whether touches on the tooltip stay with it; the builder's dismissOnTouch decides here. */
    public void setInteractive(boolean interactive) {
    }

    /** Whether a touch outside the tooltip closes it; the builder's dismissOnTouch decides here. */
    public void setDismissible(boolean dismissible) {
    }
}
