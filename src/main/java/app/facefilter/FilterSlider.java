/*
 * Holds one adjustable filter parameter: key, label, range, step, current and default progress.
 */
package app.facefilter;

public final class FilterSlider {
    public int key;
    public int titleRes;
    public String label;
    public int minValue;
    public int maxValue;
    public int step = 10;
    public int progress;
    public int defaultProgress;
}
