package drawing;

import app.security.SecurityUtilsKt;

/**
 * Circle drawn on the canvas; center and radius use touch-event coordinates.
 */
public final class CircleShape extends SecurityUtilsKt {
    public int centerX;
    public int centerY;
    public int radius;
    public int color;
}
