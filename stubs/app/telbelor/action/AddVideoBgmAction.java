// Stand-in for the video edit engine (a media engine, not rebuilt here): add background music.
package app.telbelor.action;

import java.io.File;

public final class AddVideoBgmAction extends VideoAction {
    public File audioFile;
    public boolean mixWithOriginal;

    public AddVideoBgmAction(String name) {
        super(name);
    }
}
