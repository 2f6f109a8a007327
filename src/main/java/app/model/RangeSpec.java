/*
 * Holds four integer range settings and a text label, with no logic of its own.
 */
package app.model;

public final class RangeSpec {
    public int minValue, maxValue, step, offset;

    public String text;
}
