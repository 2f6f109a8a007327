// Stand-in for the video edit engine (a media engine, not rebuilt here): draw a filter over each frame.
package app.telbelor.action;

import app.telbelor.filter.ImageOverlayFilter;
import app.telbelor.filter.VideoBackgroundFilter;

public final class AddVideoFilterAction extends VideoAction {
    public VideoBackgroundFilter backgroundFilter;
    public ImageOverlayFilter overlayFilter;

    public AddVideoFilterAction(String name) {
        super(name);
    }
}
