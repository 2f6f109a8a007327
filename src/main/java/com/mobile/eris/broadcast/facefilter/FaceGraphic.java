/*
 * Draws a mask image over the tracked face, loaded from the facemask/ assets by maskName as a
 * GifDrawable for names containing .gif and as a decoded asset stream otherwise. updateFace stores
 * the latest Face, loads the drawable once when a mask name is set and none is loaded yet, and
 * calls postInvalidate. draw then reads landmarks, sizes the mask from the face width and the
 * image's aspect ratio, and centres it on the eye midpoint or the face box. It then shifts the
 * mask vertically and horizontally using static per-mask tables keyed by file name and shared by
 * all instances, and draws it rotated by the face's Euler Z angle. When the overlay has a
 * callback, drawing is handed to it instead, and exceptions go to ExceptionHandler's soft
 * handling.
 */
package com.mobile.eris.broadcast.facefilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;
import com.mobile.eris.misc.ExceptionHandler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Graphic instance for rendering a face mask, positioned by the face's position, orientation and
 * landmarks, within an associated graphic overlay view.
 */
public class FaceGraphic extends GraphicOverlay.Graphic {
    /**
     * x, y, width and height are the mask rectangle in overlay coordinates computed in draw;
     * eyeBetweenX/Y is the rotation pivot; lastX/lastY is the face position sampled every 15
     * updates; angle is the last rotation in degrees.
     */
    float width = 0, height = 0, x = 0, y = 0, lastX = 0, lastY = 0, eyeBetweenX = 0, eyeBetweenY = 0, angle;
    /**
     * Reused for every rotation and reset before each use.
     */
    Matrix matrix = new Matrix();
    /**
     * Landmark positions in detector image coordinates. setLandmarks only assigns landmarks that
     * are present, so a landmark missing from a frame keeps its value from an earlier frame.
     */
    PointF leftEye = null, rightEye = null, nose = null, leftMouth = null, rightMouth = null, bottomMouth = null, leftCheek = null,
            rightCheek = null;
    /**
     * Fraction of the mask height added to y after anchoring; negative values move the mask up.
     */
    static Map<String, Float> maskPointY = new HashMap<>();
    /**
     * Fraction of the face width, not the mask width, added to x.
     */
    static Map<String, Float> maskPointX = new HashMap<>();
    /**
     * Multiplier on the scaled face width that gives the mask width; absent means factor 1.
     */
    static Map<String, Float> maskPointW = new HashMap<>();
    /**
     * Multiplier applied to the height after it is derived from the image aspect ratio.
     */
    static Map<String, Float> maskPointH = new HashMap<>();
    /**
     * Vertical anchor used by calculateY. The table uses only eye, nose, head and cheek, though
     * calculateY also accepts chin and mouth.
     */
    static Map<String, String> maskYEndPoint = new HashMap<>();
    /**
     * Fraction of the mask height that lies above the anchor landmark: the mask top goes at
     * landmark y minus this fraction times height. Head anchors ignore it.
     */
    static Map<String, Float> maskLandmarkFromTop = new HashMap<>();
    Drawable drawable;
    Bitmap bitmap;
    Long time = System.currentTimeMillis();
    /**
     * Updates since the last position sample, reset to 0 on every 15th update for non-GIF masks.
     */
    int faceCount = 0;
    /**
     * File name under facemask/ in the assets, also the key into every table above; containing
     * .gif selects GifDrawable.
     */
    String maskName;

    // Per-mask offsets and size factors relative to the face, and the landmark each mask is anchored to
    static {
        // For 1_face.png, the mask is 0.95 of the face width, moved right by 0.025 face widths,
        // with the eye midpoint 85% of the way down the mask. A name missing from a map skips that
        // adjustment.
        maskPointX.put("1_face.png", 0.025f);
        maskPointW.put("1_face.png", 0.95f);
        maskYEndPoint.put("1_face.png", "eye");
        maskLandmarkFromTop.put("1_face.png", 0.85f);

        maskPointX.put("2_face.png", -0.05f);
        maskYEndPoint.put("2_face.png", "nose");
        maskLandmarkFromTop.put("2_face.png", 0.9f);
        maskPointY.put("3_face.gif", 0.2f);
        maskPointW.put("3_face.gif", 1.0f);
        maskYEndPoint.put("3_face.gif", "head");
        maskPointW.put("4_face.png", 1.1f);
        maskPointH.put("4_face.png", 1.2f);
        maskYEndPoint.put("4_face.png", "eye");
        maskLandmarkFromTop.put("4_face.png", 0.43f);

        maskPointX.put("5_face.png", -0.03f);
        maskYEndPoint.put("5_face.png", "nose");
        maskLandmarkFromTop.put("5_face.png", 0.92f);

        maskPointW.put("6_face.png", 0.8f);
        maskYEndPoint.put("6_face.png", "eye");
        maskLandmarkFromTop.put("6_face.png", 0.81f);

        maskPointX.put("7_face.png", 0.03f);
        maskPointY.put("7_face.png", -0.15f);
        maskPointW.put("7_face.png", 1.0f);
        maskYEndPoint.put("7_face.png", "head");

        maskPointW.put("8_face.png", 0.85f);
        maskYEndPoint.put("8_face.png", "eye");
        maskLandmarkFromTop.put("8_face.png", 0.62f);
        maskYEndPoint.put("9_face.png", "nose");
        maskLandmarkFromTop.put("9_face.png", 0.92f);
        maskPointX.put("10_face.png", 0.02f);
        maskPointW.put("10_face.png", 1.13f);
        maskPointH.put("10_face.png", 1.1f);
        maskYEndPoint.put("10_face.png", "eye");
        maskLandmarkFromTop.put("10_face.png", 0.35f);
        maskPointY.put("11_face.png", -0.3f);
        maskPointW.put("11_face.png", 1.0f);
        maskYEndPoint.put("11_face.png", "head");
        // With height 100, -1.5 lifts the mask 150 pixels above the head-anchored position.
        maskPointY.put("12_face.gif", -1.5f);
        maskYEndPoint.put("12_face.gif", "head");
        maskPointW.put("13_face.png", 0.55f);
        maskYEndPoint.put("13_face.png", "cheek");
        maskLandmarkFromTop.put("13_face.png", 0.5f);
        maskPointX.put("14_face.png", -0.03f);
        maskYEndPoint.put("14_face.png", "eye");
        maskLandmarkFromTop.put("14_face.png", 0.67f);
        maskPointX.put("15_face.png", 0.01f);
        maskPointY.put("15_face.png", -0.15f);
        maskPointW.put("15_face.png", 1.0f);
        maskYEndPoint.put("15_face.png", "head");
        maskYEndPoint.put("16_face.png", "head");
        maskPointY.put("17_face.png", -0.3f);
        maskYEndPoint.put("17_face.png", "head");
        maskPointY.put("18_face.png", -0.15f);
        maskPointW.put("18_face.png", 1.0f);
        maskYEndPoint.put("18_face.png", "head");
        maskPointY.put("19_face.png", -0.1f);
        maskPointW.put("19_face.png", 0.9f);
        maskYEndPoint.put("19_face.png", "head");
        maskPointY.put("20_face.gif", -1.5f);
        maskYEndPoint.put("20_face.gif", "head");

        maskPointX.put("21_face.png", 0.02f);
        maskPointW.put("21_face.png", 1.2f);
        maskPointH.put("21_face.png", 1.1f);
        maskYEndPoint.put("21_face.png", "eye");
        maskLandmarkFromTop.put("21_face.png", 0.36f);

        maskPointX.put("22_face.png", 0.01f);
        maskPointW.put("22_face.png", 1.2f);
        maskPointH.put("22_face.png", 1.1f);
        maskYEndPoint.put("22_face.png", "eye");
        maskLandmarkFromTop.put("22_face.png", 0.35f);

        maskPointW.put("23_face.png", 1.2f);
        maskPointH.put("23_face.png", 1.1f);
        maskYEndPoint.put("23_face.png", "eye");
        maskLandmarkFromTop.put("23_face.png", 0.42f);

        maskPointW.put("24_face.png", 0.76f);
        maskYEndPoint.put("24_face.png", "cheek");
        maskLandmarkFromTop.put("24_face.png", 0.55f);

        maskPointY.put("25_face.png", -0.35f);
        maskPointW.put("25_face.png", 1.0f);
        maskYEndPoint.put("25_face.png", "head");

        maskPointX.put("26_face.png", -0.02f);
        maskYEndPoint.put("26_face.png", "nose");
        maskLandmarkFromTop.put("26_face.png", 0.92f);

        maskPointX.put("27_face.png", 0.02f);
        maskPointW.put("27_face.png", 1.2f);
        maskPointH.put("27_face.png", 1.1f);
        maskYEndPoint.put("27_face.png", "eye");
        maskLandmarkFromTop.put("27_face.png", 0.36f);

        maskPointY.put("28_face.png", +0.12f);
        maskYEndPoint.put("28_face.png", "nose");
        maskLandmarkFromTop.put("28_face.png", 0.67f);

        maskPointX.put("29_face.png", 0.01f);
        maskPointW.put("29_face.png", 1.2f);
        maskPointH.put("29_face.png", 1.1f);
        maskYEndPoint.put("29_face.png", "eye");
        maskLandmarkFromTop.put("29_face.png", 0.355f);

        maskPointY.put("30_face.png", +0.1f);
        maskPointW.put("30_face.png", 0.68f);
        maskYEndPoint.put("30_face.png", "eye");
        maskLandmarkFromTop.put("30_face.png", 0.6f);

        maskPointY.put("31_face.png", -0.35f);
        maskPointW.put("31_face.png", 0.9f);
        maskYEndPoint.put("31_face.png", "head");

        maskPointY.put("32_face.png", -0.15f);
        maskPointW.put("32_face.png", 0.9f);
        maskYEndPoint.put("32_face.png", "head");

        maskPointW.put("33_face.png", 1.1f);
        maskPointH.put("33_face.png", 1.1f);
        maskYEndPoint.put("33_face.png", "eye");
        maskLandmarkFromTop.put("33_face.png", 0.43f);

        maskPointX.put("34_face.png", -0.027f);
        maskPointW.put("34_face.png", 1.1f);
        maskYEndPoint.put("34_face.png", "eye");
        maskLandmarkFromTop.put("34_face.png", 0.92f);

        maskPointW.put("35_face.png", 0.92f);
        maskYEndPoint.put("35_face.png", "nose");
        maskLandmarkFromTop.put("35_face.png", 0.8f);

        maskPointY.put("36_face.png", -0.2f);
        maskPointW.put("36_face.png", 0.85f);
        maskYEndPoint.put("36_face.png", "head");

        maskPointW.put("37_face.png", 1.3f);
        maskYEndPoint.put("37_face.png", "nose");
        maskLandmarkFromTop.put("37_face.png", 0.92f);

        maskPointW.put("38_face.png", 0.8f);
        maskYEndPoint.put("38_face.png", "eye");
        maskLandmarkFromTop.put("38_face.png", 0.80f);

        maskPointX.put("39_face.png", -0.02f);
        maskPointW.put("39_face.png", 0.8f);
        maskYEndPoint.put("39_face.png", "nose");
        maskLandmarkFromTop.put("39_face.png", 0.93f);

        maskYEndPoint.put("40_face.png", "nose");
        maskLandmarkFromTop.put("40_face.png", 0.6f);

        maskPointX.put("41_face.png", -0.05f);
        maskPointY.put("41_face.png", -0.12f);
        maskPointW.put("41_face.png", 1.0f);
        maskYEndPoint.put("41_face.png", "head");

        maskPointX.put("42_face.png", 0.03f);
        maskPointW.put("42_face.png", 1.1f);
        maskPointH.put("42_face.png", 1.1f);
        maskYEndPoint.put("42_face.png", "eye");
        maskLandmarkFromTop.put("42_face.png", 0.3f);

        maskYEndPoint.put("43_face.png", "eye");
        maskLandmarkFromTop.put("43_face.png", 0.72f);

        maskPointX.put("44_face.png", 0.02f);
        maskPointW.put("44_face.png", 1.15f);
        maskPointH.put("44_face.png", 1.1f);
        maskYEndPoint.put("44_face.png", "eye");
        maskLandmarkFromTop.put("44_face.png", 0.36f);

        maskYEndPoint.put("45_face.png", "eye");
        maskLandmarkFromTop.put("45_face.png", 0.37f);

        maskPointW.put("46_face.png", 0.68f);
        maskYEndPoint.put("46_face.png", "eye");
        maskLandmarkFromTop.put("46_face.png", 0.53f);

        maskPointY.put("47_face.png", -0.05f);
        maskYEndPoint.put("47_face.png", "head");
    }

    /**
     * Volatile so the face written in updateFace is seen by draw, which runs after the
     * postInvalidate request.
     */
    private volatile Face mFace;
    private int mFaceId;
    private float mFaceHappiness;

    FaceGraphic(GraphicOverlay overlay) {
        super(overlay);
    }

    void setId(int id) {
        mFaceId = id;
    }

    /**
     * Rasterises the drawable at its intrinsic size. A non-positive intrinsic size, which a
     * drawable reports as -1 when it has none, is clamped to 1 so Bitmap.createBitmap gets a valid
     * size. This also resets the drawable's bounds, which drawImage sets again before drawing.
     */
    public Bitmap convertDrawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        width = width > 0 ? width : 1;
        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    void updateFace(Face face) {
        mFace = face;
        faceCount++;
        try {
            // Loads only while no drawable exists, so after a failed load the next update tries
            // again.
            if (drawable == null && maskName != null) {
                bitmap = null;
                String path = "facemask/" + maskName;

                if (maskName.contains(".gif")) {
                    drawable = new GifDrawable(getOverlay().getContext().getAssets(), path);
                } else {
                    // The stream is closed in finally even when decoding throws.
                    InputStream in = getOverlay().getContext().getResources().getAssets().open(path);
                    try {
                        drawable = Drawable.createFromResourceStream(getOverlay().getContext().getResources(), new TypedValue(), in, null);
                    } finally {
                        in.close();
                    }
                }
                // After a new load, position sampling starts again from the origin.
                lastX = 0;
                lastY = 0;
            }

            // Only non-GIF masks sample the position and reset faceCount, so for GIF masks the
            // counter keeps growing.
            if (maskName != null && !maskName.contains(".gif")) {
                float distance = (float) Math.hypot(mFace.getPosition().x - lastX, mFace.getPosition().y - lastY);
                if (faceCount % 15 == 0) {
                    lastX = mFace.getPosition().x;
                    lastY = mFace.getPosition().y;
                    faceCount = 0;
                }

            }
            postInvalidate();
        } catch (Exception e) {
            ExceptionHandler.getInstance().handleSoft(e);
        }

    }

    /**
     * Example: an anchor at 400 view pixels with fraction 0.85 and height 200 gives y = 400 - 170
     * = 230. Without a table entry, y stays at the face top set in draw.
     */
    private void setNewRatedY(float y) {
        if (maskLandmarkFromTop.get(maskName) != null)
            this.y = scaleY(y) - (maskLandmarkFromTop.get(maskName) * height);
    }

    private void setLandmarks() {
        // Landmark types not matched below are ignored.
        if (mFace.getLandmarks() != null) for (Landmark landmark : mFace.getLandmarks()) {
            {
                if (landmark.getType() == Landmark.LEFT_EYE) {
                    leftEye = landmark.getPosition();
                } else if (landmark.getType() == Landmark.RIGHT_EYE) {
                    rightEye = landmark.getPosition();
                } else if (landmark.getType() == Landmark.NOSE_BASE) {
                    nose = landmark.getPosition();
                } else if (landmark.getType() == Landmark.BOTTOM_MOUTH) {
                    bottomMouth = landmark.getPosition();
                } else if (landmark.getType() == Landmark.LEFT_MOUTH) {
                    leftMouth = landmark.getPosition();
                } else if (landmark.getType() == Landmark.RIGHT_MOUTH) {
                    rightMouth = landmark.getPosition();
                } else if (landmark.getType() == Landmark.LEFT_CHEEK) {
                    leftCheek = landmark.getPosition();
                } else if (landmark.getType() == Landmark.RIGHT_CHEEK) {
                    rightCheek = landmark.getPosition();
                }
            }
        }
    }

    /**
     * Needs height and the initial y from draw. If the landmarks an anchor needs are missing, y
     * stays at the top of the face box.
     */
    private void calculateY() {
        if (maskYEndPoint.get(maskName) != null) {
            String name = maskYEndPoint.get(maskName);
            if ("eye".equals(name) && leftEye != null && rightEye != null) {
                setNewRatedY((leftEye.y + rightEye.y) / 2);
            } else if ("chin".equals(name) && bottomMouth != null) {
                setNewRatedY(bottomMouth.y);
            } else if ("mouth".equals(name) && leftMouth != null && rightMouth != null) {
                setNewRatedY((leftMouth.y + rightMouth.y) / 2);
            } else if ("nose".equals(name) && nose != null) {
                setNewRatedY(nose.y);
            } else if ("head".equals(name)) {
                // Lifts the mask by 30% of the face height; for example, a 300-pixel face at scale
                // 1 moves it up 90.
                y -= scaleY(mFace.getHeight() * 0.3f);
            } else if ("cheek".equals(name) && leftCheek != null && rightCheek != null) {
                setNewRatedY((leftCheek.y + rightCheek.y) / 2);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // Returns when there is no face, or when there is no callback and no mask to draw.
            if (mFace == null || (getCallBack() == null && (drawable == null || maskName == null))) {
                return;
            }
            setLandmarks();
            if (getCallBack() == null) {
                // Example: a scaled face width of 200 with factor 0.95 gives a width of 190.
                width = scaleX(mFace.getWidth());
                if (maskPointW.get(maskName) != null)
                    width *= maskPointW.get(maskName);
                float imageHeight = drawable.getIntrinsicHeight();
                float imageWidth = drawable.getIntrinsicWidth();
                // Keeps the image's aspect ratio: a 400x300 image at width 190 gives a height of
                // 142.5, before any maskPointH factor.
                height = imageHeight * width / imageWidth;
                if (maskPointH.get(maskName) != null)
                    height *= maskPointH.get(maskName);

                // Captured so the X offset scales with the face width and the Y offset with the
                // final mask height, whatever multipliers were applied.
                final float widthXPointConstant = scaleX(mFace.getWidth());
                final float heightYPointConstant = height;
                if (leftEye != null && rightEye != null) {

                    // The eye midpoint is both the horizontal centre of the mask and the pivot
                    // passed to drawImage.
                    eyeBetweenX = scaleX(getScaledCenterX(leftEye.x, rightEye.x));
                    eyeBetweenY = scaleY((leftEye.y + rightEye.y) / 2);

                    x = eyeBetweenX - (width / 2);
                } else {
                    // Without both eyes, the mask is centred on the face box, and eyeBetweenX/Y
                    // keep their earlier values as the pivot.
                    final float xOffset = (scaleX(mFace.getWidth()) - width) / 2.0f;
                    x = xOffset + scaleX(getScaledLeft(mFace));
                }
                // Example: for 1_face.png with a face width of 200, x moves right by 5.
                if (maskPointX.get(maskName) != null)
                    x += (widthXPointConstant * maskPointX.get(maskName));

                // Starts at the top edge of the face box, since Face.getPosition is its top-left
                // corner.
                y = scaleY(mFace.getPosition().y);

                calculateY();
                // Applied after calculateY, so the two stack; for 3_face.gif, y = top - 0.3 face
                // height + 0.2 mask height.
                if (maskPointY.get(maskName) != null)
                    y += (heightYPointConstant * maskPointY.get(maskName));

                float left = x;
                float top = y;
                float right = x + width;
                float bottom = y + height;

                drawImage(canvas, drawable, eyeBetweenX, eyeBetweenY, left, top, right, bottom, true);

            } else {
                // The callback gets this graphic and can read the face, landmarks and angle
                // through the getters.
                getCallBack().draw(canvas, this);
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handleSoft(e);
        }
    }

    /**
     * Holds the overlay's drawLock for the whole draw, and save/restore keeps the rotation from
     * carrying over to later drawing on the canvas.
     */
    public void drawImage(Canvas canvas, Drawable image, float TransX, float TransY, float left, float top, float right, float bottom, boolean rotateImage) {
        try {
            synchronized (getOverlay().drawLock) {
                canvas.save();
                try {
                    if (mFace != null) {
                        // The face's Euler Z angle is negated when isLivePlayer() returns true.
                        if (isLivePlayer())
                            angle = -mFace.getEulerZ();
                        else
                            angle = (mFace.getEulerZ());
                    }
                    // setMatrix replaces the canvas's whole matrix with this rotation about the
                    // pivot rather than adding to it; with rotateImage false the current matrix
                    // stays.
                    if (rotateImage) {
                        matrix.reset();
                        matrix.postRotate(
                                angle, TransX, TransY);
                        canvas.setMatrix(matrix);
                    }
                    if (image != null) {
                        image.setBounds((int) left, (int) top, (int) right, (int) bottom);
                        image.draw(canvas);
                    }
                } catch (Exception e) {
                    ExceptionHandler.getInstance().handleSoft(e);
                }
                canvas.restore();
            }
        } catch (Exception e) {
            ExceptionHandler.getInstance().handleSoft(e);
        }
    }

    /**
     * Angle from the last drawImage call that had a face.
     */
    public float getAngle() {
        return angle;
    }

    public Face getFace() {
        return mFace;
    }


    /**
     * Straight-line distance between the two given points.
     */
    private float getNoseAndMouthDistance(PointF leftPositon, PointF rightPosition) {
        float distance = (float) Math.hypot(rightPosition.x - leftPositon.x,
                rightPosition.y - leftPositon.y);
        return distance;
    }

    /**
     * Eye distance in detector image coordinates, or 0 when either eye has not been seen.
     */
    private float getEyeDistance() {
        if (leftEye != null && rightEye != null) {
            float distance = (float) Math.hypot(leftEye.x - rightEye.x, leftEye.y - rightEye.y);
            return distance;
        }
        return 0;
    }

    public String getMaskName() {
        return maskName;
    }

    /**
     * Table lookups use the new name at once, but the image is loaded only while drawable is null,
     * so a new mask's image needs setDrawable(null) as well.
     */
    public void setMaskName(String maskName) {
        this.maskName = maskName;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public PointF getLeftEye() {
        return leftEye;
    }

    /**
     * Values set through these setters are overwritten on the next draw whenever that landmark is
     * present in the face.
     */
    public void setLeftEye(PointF leftEye) {
        this.leftEye = leftEye;
    }

    public PointF getRightEye() {
        return rightEye;
    }

    public void setRightEye(PointF rightEye) {
        this.rightEye = rightEye;
    }

    public PointF getNose() {
        return nose;
    }

    public void setNose(PointF nose) {
        this.nose = nose;
    }

    public PointF getLeftMouth() {
        return leftMouth;
    }

    public void setLeftMouth(PointF leftMouth) {
        this.leftMouth = leftMouth;
    }

    public PointF getRightMouth() {
        return rightMouth;
    }

    public void setRightMouth(PointF rightMouth) {
        this.rightMouth = rightMouth;
    }

    public PointF getBottomMouth() {
        return bottomMouth;
    }

    public void setBottomMouth(PointF bottomMouth) {
        this.bottomMouth = bottomMouth;
    }

    public PointF getLeftCheek() {
        return leftCheek;
    }

    public void setLeftCheek(PointF leftCheek) {
        this.leftCheek = leftCheek;
    }

    public PointF getRightCheek() {
        return rightCheek;
    }

    public void setRightCheek(PointF rightCheek) {
        this.rightCheek = rightCheek;
    }
}
