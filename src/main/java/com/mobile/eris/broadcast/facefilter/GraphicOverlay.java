package com.mobile.eris.broadcast.facefilter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.vision.face.Face;
import com.mobile.eris.broadcast.BroadcastAnimator;
import com.mobile.eris.misc.ExceptionHandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Draws face graphics over the video, mapping preview coordinates to view coordinates per axis.
 * Preview and canvas are both reduced to a long side and a short side, so orientation does not
 * change the factors.
 */
public class GraphicOverlay extends View {

    boolean isLivePlayer;
    private final Object mLock = new Object();
    public final Object drawLock = new Object();
    private int mPreviewLong;
    private int mPreviewShort;


    String maskName;
    BroadcastAnimator.Callback callBack;

    private float mLongScaleFactor = 1.0f;
    private float mShortScaleFactor = 1.0f;

    /**
     * Every element must be a FaceGraphic; several methods cast without checking.
     */
    private Set<Graphic> mGraphics = Collections.synchronizedSet(new HashSet<Graphic>());
    private int mstatusBarHeight = 0;

    /**
     * Base class for a custom graphics object to be rendered within the graphic overlay.  Subclass
     * this and implement the {@link Graphic#draw(Canvas)} method to define the
     * graphics element.  Add instances to the overlay using {@link GraphicOverlay#add(Graphic)}.
     */
    public static abstract class Graphic {
        private GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        /**
         * Draw the graphic on the supplied canvas.  Drawing should use the following methods to
         * convert to view coordinates for the graphics that are drawn:
         * <ol>
         * <li>{@link Graphic#scaleX(float)} and {@link Graphic#scaleY(float)} adjust the size of
         * the supplied value from the preview scale to the view scale.</li>
         * </ol>
         *
         * @param canvas drawing canvas
         */
        public abstract void draw(Canvas canvas);

        /**
         * Adjusts a horizontal value of the supplied value from the preview scale to the view
         * scale.
         */
        public float scaleX(float horizontal) {
            // x is treated as the short axis (portrait).
            return horizontal * mOverlay.mShortScaleFactor;
        }

        public BroadcastAnimator.Callback getCallBack() {
            return mOverlay.callBack;
        }



        /**
         * In camera mode the face is mirrored across the short axis, e.g. short 480, x 100, width
         * 150 gives 480 - 100 - 150 = 230.
         */
        public float getScaledLeft(Face face) {
            if (mOverlay.isLivePlayer)
                return face.getPosition().x;
            else
                return (mOverlay.mPreviewShort - face.getPosition().x - face.getWidth());
        }


        public float getScaledCenterX(float left, float right) {

            if (mOverlay.isLivePlayer)
                return (left + right) / 2;
            else
                return mOverlay.mPreviewShort - (left + right) / 2;
        }

        public float getScaledLeftX(float left) {

            if (mOverlay.isLivePlayer)
                return left;
            else
                return mOverlay.mPreviewShort - left;
        }

        public boolean isLivePlayer() {
            return mOverlay.isLivePlayer;
        }

        /**
         * Adjusts a vertical value of the supplied value from the preview scale to the view scale.
         */
        public float scaleY(float vertical) {
            // Adds the top offset passed to setPreviewInfo so y lands below the toolbar area.
            return vertical * mOverlay.mLongScaleFactor + mOverlay.mstatusBarHeight;
        }

        /**
         * Forces a reload operation for this graphic
         */
        public void postInvalidate() {
            mOverlay.postInvalidate();
        }

        /**
         * Returns the overlay this graphic belongs to.
         */
        public GraphicOverlay getOverlay() {
            return mOverlay;
        }
    }


    /**
     * Creates a new graphic overlay view.
     */
    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes all graphics from the overlay.
     */
    public void clear() {

        synchronized (mLock) {
            mGraphics.clear();
        }
        postInvalidate();
    }

    /**
     * Adds a graphic to the overlay.
     */
    public void add(Graphic graphic) {
        synchronized (mLock) {
            ((FaceGraphic) graphic).setMaskName(maskName);
            mGraphics.add(graphic);
        }
    }

    /**
     * Sets the camera preview size, which informs how to transform
     * image coordinates later.
     */
    public void setPreviewInfo(int previewWidth, int previewHeight, int statusBarHeight) {
        synchronized (mLock) {
            // Normalizes to long and short sides, e.g. 640x480 or 480x640 both give long 640,
            // short 480.
            mPreviewLong = previewHeight;  //Portrait
            if (mPreviewLong < previewWidth) {  //Landscape
                mPreviewLong = previewWidth;
                mPreviewShort = previewHeight;
            } else
                mPreviewShort = previewWidth;  //Portrait

            mstatusBarHeight = statusBarHeight;
            // Forces drawMask to recompute the scale factors for the new size.
            scaleFactorCalculated = false;
        }
    }

    public boolean isLivePlayer() {
        return isLivePlayer;
    }



    public void setLivePlayer(boolean livePlayer) {
        isLivePlayer = livePlayer;
    }

    /**
     * Removes a graphic from the overlay.
     */
    public void remove(Graphic graphic) {
        final int oldSize = mGraphics.size();
        synchronized (mLock) {
            mGraphics.remove(graphic);
        }

        // Invalidates only if the set was non-empty before removal.
        if (oldSize > 0)
            postInvalidate();
        //update the screen
    }

    public void setMaskName(String maskName) {
        this.maskName = maskName;
        synchronized (mLock) {
            for (Graphic graphic : mGraphics) {
                ((FaceGraphic) graphic).setMaskName(maskName);
            }
        }
    }


    public void setCallBack(BroadcastAnimator.Callback callBack) {
        this.callBack = callBack;
    }

    public BroadcastAnimator.Callback getCallBack() {
        return callBack;
    }

    public void resetDrawable() {
        synchronized (mLock) {
            for (Graphic graphic : mGraphics) {
                ((FaceGraphic) graphic).setDrawable(null);
            }
        }
    }

    public void resetFaces() {
        synchronized (mLock) {
            for (Graphic graphic : mGraphics) {
                ((FaceGraphic) graphic).updateFace(null);
            }

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMask(canvas);
    }


    boolean scaleFactorCalculated = false;

    public void drawMask(Canvas canvas) {


        try {
            // Computed once per preview size, and only after both sides are known, so neither
            // divisor is zero. Example: canvas 1080x1920, preview 640x480 gives long 1920/640 =
            // 3.0, short 1080/480 = 2.25.
            if (mPreviewLong != 0 && mPreviewShort != 0 && !scaleFactorCalculated)
            {
                int height = canvas.getHeight();
                int width = canvas.getWidth();
                if (height < canvas.getWidth()) {
                    height = canvas.getWidth();
                    width = canvas.getHeight();
                }
                mLongScaleFactor = (float) height / (float) mPreviewLong;
                mShortScaleFactor = (float) width / (float) mPreviewShort;
                scaleFactorCalculated = true;
            }

            synchronized (mLock) {
                for (Graphic graphic : mGraphics) {
                    graphic.draw(canvas);
                }
            }

        } catch (Exception exc) {
            ExceptionHandler.getInstance().handleSoft(exc);
        }

    }

    public Set<Graphic> getGraphics() {
        // Returns the live set, not a copy.
        return mGraphics;
    }

    public String getMaskName() {
        return maskName;
    }
}
