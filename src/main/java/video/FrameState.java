package video;

import java.util.ArrayList;

/** The overlays (effects) on the publisher's frames, and whether a photo or the screen is shared in place of the camera. */
public final class FrameState {
    public final ArrayList overlays = new ArrayList();
    public boolean sharing;

    public boolean hasSharing() {
        return sharing;
    }
}
