package app.facefilter;

/**
 * The GPU filters a broadcaster can put on the camera: beauty and face reshaping, make-up, the
 * cartoon and colour effects, and the VNN face effects (never offered in the filter list).
 */
public enum FilterType {
    BEAUTY,
    RESHAPE,
    LIPSTICK,
    BLUSHER,
    CARTOON,
    PIXPARK_COLOR_TOON,
    PIXPARK_COLOR_SKETCH,
    PIXPARK_COLOR_SPHERE,
    PIXPARK_COLOR_EMBOSS,
    PIXPARK_COLOR_PIXELATION,
    PIXPARK_COLOR_INVERT,
    PIXPARK_COLOR_SOBEL,
    VNN_DISNEY_FACE,
    VNN_3DGAME_FACE,
    VNN_COMIC,
    VNN_CARTOON,
    VNN_HAIR_SEG
}
