// Stand-in for the target-tooltip library (not served): hands on to the tooltip view of the same library under the
// names the code also gives it (tooltip.TooltipView): a text bubble beside an anchor, shown after a delay and closed
// after its time or on a touch, as its close policy says.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.view.View;

import tooltip.BannerPlacement;
import tooltip.TooltipBuilder;

public final class Tooltip {
    private Tooltip() {
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(new tooltip.TooltipView(context, builder.settings));
    }

    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    public static final class ClosePolicy {
        boolean close;

        /** @param close whether a touch on the tooltip closes it; @param consume whether that touch goes no further */
        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            this.close |= close;
            return this;
        }

        /** @param close whether a touch outside the tooltip closes it; @param consume whether that touch goes no further */
        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            this.close |= close;
            return this;
        }
    }

    public static final class Builder {
        final TooltipBuilder settings = new TooltipBuilder();

        public Builder(int id) {
            settings.id = id;
        }

        public Builder anchor(View view, Gravity gravity) {
            settings.anchor = view;
            settings.placement = BannerPlacement.valueOf(gravity.name());
            return this;
        }

        /** @param showDuration how long the tooltip stays, in ms; 0 for as long as no touch closes it */
        public Builder closePolicy(ClosePolicy policy, long showDuration) {
            settings.dismissOnTouch = policy.close;
            settings.offset = (int) showDuration;
            return this;
        }

        /** How long after showing the tooltip touches start to close it, in ms. */
        public Builder activateDelay(long ms) {
            settings.durationMillis = ms;
            return this;
        }

        public Builder showDelay(long ms) {
            settings.delayMillis = ms;
            return this;
        }

        public Builder text(CharSequence text) {
            settings.text = text;
            return this;
        }

        public Builder maxWidth(int px) {
            settings.maxWidth = px;
            return this;
        }

        /** The text appearance style of the tooltip. */
        public Builder withStyleId(int styleId) {
            settings.styleResource = styleId;
            return this;
        }

        /** Whether the tooltip marks its anchor; the stand-in draws no overlay. */
        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static final class TooltipView {
        private final tooltip.TooltipView view;

        TooltipView(tooltip.TooltipView view) {
            this.view = view;
        }

        public void show() {
            view.show();
        }
    }
}
