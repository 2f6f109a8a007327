// Stand-in for a small helper library (com.vnnar, not served): whole numbers read from a map, and the solid and
// glowing colours of the game's colour indices.
package com.vnnar;

import java.util.Map;

public final class ColorUtils2 {
    private static final int[] SOLID = {
            0xffe53935, 0xff1e88e5, 0xff43a047, 0xfffdd835, 0xff8e24aa, 0xfffb8c00, 0xff00acc1, 0xffd81b60
    };

    private ColorUtils2() {
    }

    /** The value under key as a whole number; 0 when it is missing or is no number. */
    public static int getInt(String key, Map map) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /** The opaque colour of a colour index (indices wrap around the palette). */
    public static int solidColor(int index) {
        return SOLID[Math.floorMod(index, SOLID.length)];
    }

    /** The colour of a colour index at half strength, for the glow around it. */
    public static int glowColor(int index) {
        return (solidColor(index) & 0x00ffffff) | 0x80000000;
    }
}
