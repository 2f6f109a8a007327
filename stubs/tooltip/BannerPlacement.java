// Stand-in for the target-tooltip library's gravity (it.sephiroth Tooltip.Gravity) under the name the code gives it
// (tooltip.BannerPlacement): where the tooltip sits beside its anchor.
package tooltip;

public enum BannerPlacement {
    LEFT, RIGHT, TOP, BOTTOM, CENTER
}
