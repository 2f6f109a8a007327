// Stand-in for the video edit engine (a media engine, not rebuilt here): pictures placed over time ranges.
package app.telbelor.filter;

import android.graphics.Paint;

import java.util.ArrayList;

public final class VideoBackgroundFilter {
    public Paint paint;
    public long effectId;
    public ArrayList backgrounds;
}
