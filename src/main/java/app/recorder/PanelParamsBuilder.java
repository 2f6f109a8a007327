package app.recorder;

/**
 * Where the transcript overlay stands (x/left, y/top, width, height, bottom) and whose speech it
 * transcribes: the stream of a live, or the languages of a call.
 */
public final class PanelParamsBuilder {
    public int x;
    public int y;
    public int left;
    public int top;
    public int width;
    public int height;
    public int bottom;
    public Object stream;
    public Long userId;
    public String language;
    public String userLanguage;

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }
}
