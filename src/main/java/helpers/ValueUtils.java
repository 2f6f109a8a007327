/*
 * Holds static helpers for string building, simple numeric mapping, rotation/degree conversion,
 * indexing from the end of a list and tagged logging. String helpers either return a finished
 * String or return a StringBuilder for further appending. Several methods are thin aliases that
 * delegate to the others.
 */
package helpers;

import android.util.Log;

import app.util2.IntArrays;

import java.util.ArrayList;
import java.util.List;

public abstract class ValueUtils {
    /**
     * Copies the whole content of `sb` into `acc`, including anything it held before, but does not
     * clear `sb`. For example, `sb` "a" with value "b" and suffix ";" adds "ab;" to `acc`.
     */
    public static StringBuilder appendAndReset(StringBuilder sb, String value, String suffix, StringBuilder acc,
            String reset) {
        sb.append(value);
        sb.append(suffix);
        acc.append(sb.toString());
        return new StringBuilder(reset);
    }

    public static float computeScaleOffset(float scaleOffsetConstant, float scaleOffsetParam,
            float scaleRatio, float scaleOffsetParam2) {
        // For example, (10 − 2×3)/2 = 2. A zero divisor yields infinity or NaN rather than an
        // exception.
        return (scaleRatio - scaleOffsetConstant * scaleOffsetParam) / scaleOffsetParam2;
    }

    public static String concatPair(String a, String b) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        return sb.toString();
    }

    public static String concatTriple(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Subtracts 360 only once, so 450 maps like 90, while 810 becomes 450, matches nothing and
     * returns 1. Every value checked must be in 1..4, or `degreesFromRotation` throws.
     */
    public static int rotationFromDegrees(int degrees) {
        int val;
        if (degrees > 360) {
            val = degrees - 360;
        } else {
            val = degrees;
        }
        int[] degreeValues = IntArrays.copyPrefix(4);
        for (int rotation : degreeValues) {
            if (val == degreesFromRotation(rotation)) {
                return rotation;
            }
        }
        return 1;
    }

    /**
     * Maps 1..4 to 0, 90, 180 and 270 degrees. Any other value executes `throw null`, which raises
     * a NullPointerException.
     */
    public static int degreesFromRotation(int rotation) {
        switch (rotation) {
            case 1:
                return 0;
            case 2:
                return 90;
            case 3:
                return 180;
            case 4:
                return 270;
            default:
                throw null;
        }
    }

    public static double sinOffset(double angle, double scale, double offset) {
        // The angle is in radians; for example, sin(π/2)×3+1 = 4.
        return Math.sin(angle) * scale + offset;
    }

    public static double linearMap(double value, double inputRange, double scaleFactor, double baseValue) {
        // For example, (5−2)×10+1 = 31.
        return (value - inputRange) * scaleFactor + baseValue;
    }

    public static float linearMapFloat(float value, float inputRange, float scaleFactor, float baseValue) {
        return (value - inputRange) * scaleFactor + baseValue;
    }

    public static int scaleRound(float value, float divisor, float multiplier) {
        float ratio = value / divisor;
        // `Math.round` rounds halves up; for example, 7/2×3 = 10.5 becomes 11.
        return Math.round(ratio * multiplier);
    }

    public static int scaleInt(int value, int multiplier, int divisor, int offset) {
        // Multiplies before the integer division, so 7×3/2+1 = 21/2+1 = 11. A zero divisor throws
        // ArithmeticException, and a large product can overflow int.
        return value * multiplier / divisor + offset;
    }

    public static Object getFromEndArray(int index, ArrayList items) {
        // Index 1 is the last element; for example, size 5 with index 2 returns position 3. Index
        // 0 or index greater than the size throws IndexOutOfBoundsException.
        return items.get(items.size() - index);
    }

    public static Object getFromEndList(List items, int index) {
        return items.get(items.size() - index);
    }

    public static String appendIntToString(int value, String prefix) {
        // The prefix comes first despite the parameter order; for example, (7, "id=") gives
        // "id=7".
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        return sb.toString();
    }

    public static String joinIntBetween(int a, String b, String c) {
        // Produces b + a + c, for example "[" 3 "]" gives "[3]".
        StringBuilder sb = new StringBuilder(b);
        sb.append(a);
        sb.append(c);
        return sb.toString();
    }

    public static String formatIntPair(String label1, int value1, String label2, int value2) {
        StringBuilder sb = new StringBuilder(label1);
        sb.append(value1);
        sb.append(label2);
        sb.append(value2);
        return sb.toString();
    }

    public static String concatPlain(String a, String b) {
        return a + b;
    }

    public static String concatThree(String a, String b, String c) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    public static String concatFive(String a, String b, String c, String d, String e) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        sb.append(e);
        return sb.toString();
    }

    /**
     * This and the next four helpers modify the caller's builder and return its entire content,
     * not just the appended part.
     */
    public static String appendIntChar(StringBuilder sb, int value, char suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static String appendLongString(StringBuilder sb, long value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static String appendStringChar(StringBuilder sb, String prefix, char suffix) {
        sb.append(prefix);
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Appends the value and then the suffix at the end of `sb`.
     */
    public static String prependInt(StringBuilder sb, String suffix, int value) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String prefix, String suffix) {
        sb.append(prefix);
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Returns the builder itself so callers can keep appending.
     */
    public static StringBuilder buildIntString(int value, String prefix, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        sb.append(suffix);
        return sb;
    }

    public static StringBuilder newBuilderWith(String initial) {
        // Appending a null `initial` adds the text "null" instead of throwing.
        StringBuilder sb = new StringBuilder();
        sb.append(initial);
        return sb;
    }

    public static StringBuilder buildLongString(String prefix, long value, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        sb.append(suffix);
        return sb;
    }

    public static StringBuilder newBuilderPair(String first, String second) {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        sb.append(second);
        return sb;
    }

    public static StringBuilder buildThreeStrings(String prefix, String middle, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(middle);
        sb.append(suffix);
        return sb;
    }

    public static StringBuilder buildFiveStrings(String a, String b, String c, String d, String e) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        sb.append(e);
        return sb;
    }

    // The names other callers use for the helpers above.
    public static String concat(String a, String b) {
        return concatPlain(a, b);
    }

    public static StringBuilder builderOf(String first, String second) {
        return newBuilderPair(first, second);
    }

    public static Object getFromEnd(int index, ArrayList items) {
        return getFromEndArray(index, items);
    }

    /**
     * Wraps `Log.d` here and `Log.e` below, using the tag as given.
     */
    public static void logTagged(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logErrorTagged(String tag, String message) {
        Log.e(tag, message);
    }
}
