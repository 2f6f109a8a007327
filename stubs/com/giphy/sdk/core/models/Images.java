// Stand-in for the Giphy SDK's renditions of one GIF (see GPHApiClient): the original and its resized forms.
package com.giphy.sdk.core.models;

/**
 * The Giphy SDK's Images has more renditions, such as downsized and fixed-height still ones; this
 * stub holds only these six.
 */
public class Images {
    private final Image original;
    private final Image fixedWidth;
    private final Image fixedWidthStill;
    private final Image fixedWidthSmall;
    private final Image fixedWidthSmallStill;
    private final Image fixedHeight;

    public Images(Image original, Image fixedWidth, Image fixedWidthStill, Image fixedWidthSmall,
                  Image fixedWidthSmallStill, Image fixedHeight) {
        this.original = original;
        this.fixedWidth = fixedWidth;
        this.fixedWidthStill = fixedWidthStill;
        this.fixedWidthSmall = fixedWidthSmall;
        this.fixedWidthSmallStill = fixedWidthSmallStill;
        this.fixedHeight = fixedHeight;
    }

    public Image getOriginal() {
        return original;
    }

    public Image getFixedWidth() {
        return fixedWidth;
    }

    public Image getFixedWidthStill() {
        return fixedWidthStill;
    }

    public Image getFixedWidthSmall() {
        return fixedWidthSmall;
    }

    public Image getFixedWidthSmallStill() {
        return fixedWidthSmallStill;
    }

    public Image getFixedHeight() {
        return fixedHeight;
    }
}
