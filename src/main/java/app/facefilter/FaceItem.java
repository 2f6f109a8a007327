package app.facefilter;

/**
 * One cell of the face mask pager. code: 1 bundled face mask, 2 face swap from a picture, 3 face
 * swap from a video, 4 camera filter (name is then a FilterType name). name is the asset path
 * (bundled entries) or the cached file path (face models the user made). active is true for
 * bundled asset entries. label is the thumbnail path of a video entry, sessionId the media id of a
 * cached face model.
 */
public final class FaceItem {
    public final int code;
    public final String name;
    public final boolean active;
    public String label;
    public Long sessionId;

    public FaceItem(int code, String name, boolean active) {
        this.code = code;
        this.name = name;
        this.active = active;
    }
}
