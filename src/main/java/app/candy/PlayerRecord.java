/*
 * Plain holder for a title, a subtitle and a ShapeTransform layer.
 */
package app.candy;

import app.synenor.ShapeTransform;

public final class PlayerRecord {
    public String title;
    public String subtitle;
    public ShapeTransform layer;
}
