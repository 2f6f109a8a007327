/*
 * Serializable holder for a mutable list of ProcessTask clips.
 */
package app.mediaedit;

import java.io.Serializable;
import java.util.ArrayList;

public final class MediaClipList implements Serializable {

    public ArrayList<ProcessTask> clips;
}
