/*
 * Holds one shape's drawing state, plus two static checks that tell whether a colour's red, green
 * and blue channels are fractions that need a 255 multiplier or are already whole values.
 */
package app.synenor;

import android.graphics.Matrix;
import android.graphics.Path;

import com.mobile.eris.svgaplayer.proto.ShapeEntity;

import java.util.HashMap;

import org.json.JSONArray;

public final class ShapeColorUtils {

    public Matrix matrix;
    public ShapeData shapeData;
    public Path path;
    public HashMap attributes;
    public ShapeStyle style;

    // Colour components that are all <= 1.0 are normalised and need scaling by 255.
    public static float alphaScaleFactor(ShapeEntity.ShapeStyle.RGBAColor color) {
        // A missing channel counts as 0 and alpha is never examined, so (0.5, 1.0, 0.2) gives 255
        // while (128, 0, 0) gives 1.
        Float r = color.r;
        float rr = r == null ? 0.0f : r.floatValue();
        Float g = color.g;
        float gg = g == null ? 0.0f : g.floatValue();
        Float b = color.b;
        float bb = b == null ? 0.0f : b.floatValue();
        if (rr <= 1.0f && gg <= 1.0f && bb <= 1.0f) {
            return 255.0f;
        }
        // components are already in the 0..255 range
        return 1.0f;
    }

    public static float jsonAlphaScaleFactor(JSONArray array) {
        // optDouble returns NaN for a missing or non-numeric entry, and NaN <= 1.0 is false, so
        // such an array yields 1.
        if (array.optDouble(0) <= 1.0 && array.optDouble(1) <= 1.0 && array.optDouble(2) <= 1.0) {
            return 255.0f;
        }
        return 1.0f;
    }
}
