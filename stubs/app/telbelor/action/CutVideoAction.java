// Stand-in for the video edit engine (a media engine, not rebuilt here): cut to startMs + durationMs.
package app.telbelor.action;

public final class CutVideoAction extends VideoAction {
    public CutVideoAction(String name) {
        super(name);
    }
}
