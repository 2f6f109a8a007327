/*
 * Fills three arrays once, at class load, indexed by enum ordinal. They turn ShapeType constants
 * into 1 to 4 and LineCap and LineJoin constants into 1 to 3, so code can switch on fixed numbers
 * rather than on ordinals.
 */
package app.synenor;

import com.mobile.eris.svgaplayer.proto.ShapeEntity;

// Ordinal lookup tables for switches over the ShapeEntity enums.
public abstract class ShapeTypeMappings {
    public static final int[] $SwitchMap$com$mobile$eris$svgaplayer$proto$ShapeEntity$ShapeType;
    public static final int[] $SwitchMap$com$mobile$eris$svgaplayer$proto$ShapeEntity$ShapeStyle$LineCap;
    public static final int[] $SwitchMap$com$mobile$eris$svgaplayer$proto$ShapeEntity$ShapeStyle$LineJoin;

    static {
        // Sized from values() so every ordinal is a valid index; a constant without an entry keeps
        // 0, which no case number uses.
        int[] shapeTypes = new int[ShapeEntity.ShapeType.values().length];
        try {
            // Each entry has its own try, so a constant missing at run time raises
            // NoSuchFieldError for that entry only and the rest still load.
            shapeTypes[ShapeEntity.ShapeType.SHAPE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            shapeTypes[ShapeEntity.ShapeType.RECT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            shapeTypes[ShapeEntity.ShapeType.ELLIPSE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            shapeTypes[ShapeEntity.ShapeType.KEEP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mobile$eris$svgaplayer$proto$ShapeEntity$ShapeType = shapeTypes;
        int[] lineCaps = new int[ShapeEntity.ShapeStyle.LineCap.values().length];
        try {
            lineCaps[ShapeEntity.ShapeStyle.LineCap.LineCap_BUTT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            lineCaps[ShapeEntity.ShapeStyle.LineCap.LineCap_ROUND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            lineCaps[ShapeEntity.ShapeStyle.LineCap.LineCap_SQUARE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mobile$eris$svgaplayer$proto$ShapeEntity$ShapeStyle$LineCap = lineCaps;
        int[] lineJoins = new int[ShapeEntity.ShapeStyle.LineJoin.values().length];
        try {
            lineJoins[ShapeEntity.ShapeStyle.LineJoin.LineJoin_BEVEL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            lineJoins[ShapeEntity.ShapeStyle.LineJoin.LineJoin_MITER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            lineJoins[ShapeEntity.ShapeStyle.LineJoin.LineJoin_ROUND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$mobile$eris$svgaplayer$proto$ShapeEntity$ShapeStyle$LineJoin = lineJoins;
    }
}
