// Stand-in for the video edit engine (a media engine, not rebuilt here): drop the video's sound.
package app.telbelor.action;

public final class RemoveVideoBgmAction extends VideoAction {
    public RemoveVideoBgmAction(String name) {
        super(name);
    }
}
