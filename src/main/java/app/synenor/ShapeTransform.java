/*
 * Data holder for a drawable layer: its item list, paint style, alpha value, transform matrix and
 * animation dispatcher.
 */
package app.synenor;

import app.call.ActionDispatcher;

import app.paint.PaintStyle;

import android.graphics.Matrix;

import java.util.List;

public final class ShapeTransform {

    public List items;

    public PaintStyle paint;

    public double alpha;
    public Matrix matrix;

    public ActionDispatcher animation;
}
