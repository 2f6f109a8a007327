// Stand-in for the Giphy SDK's image rendition (see GPHApiClient).
package com.giphy.sdk.core.models;

/**
 * The Giphy SDK's Image also carries other URLs, such as webp and mp4; this stub keeps only the
 * GIF URL and size.
 */
public class Image {
    private final String gifUrl;
    private final int width;
    private final int height;

    public Image(String gifUrl, int width, int height) {
        this.gifUrl = gifUrl;
        this.width = width;
        this.height = height;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
