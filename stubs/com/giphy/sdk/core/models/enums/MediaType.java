// Stand-in for the Giphy SDK's media kinds (the served core 1.0.2 lacks emoji and text; the GIF service is a
// stand-in, see GPHApiClient).
package com.giphy.sdk.core.models.enums;

public enum MediaType {
    gif, sticker, emoji, text
}
