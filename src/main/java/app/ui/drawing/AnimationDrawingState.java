/*
 * Immutable pair of animation progress values, each stored both as given and passed through
 * MathUtils.clampUnit. copy builds a new state, taking each value either from the old state or
 * from the arguments according to a bit mask. equals and hashCode use only the raw progress
 * values, and the derived Px fields follow from them.
 */
package app.ui.drawing;

import app.util3.AppUtils.MathUtils;

public final class AnimationDrawingState {
    public final float archesExpansionProgress;
    public final float archesExpansionPx;
    public final float rotationProgress;
    public final float rotationPx;
    public AnimationDrawingState(float expansion, float rotation)
    {
        archesExpansionProgress = expansion;
        rotationProgress = rotation;
        // The Px fields depend only on the progress arguments, so equal progress gives equal Px
        // values, and equals can ignore them.
        archesExpansionPx = MathUtils.clampUnit(expansion);
        rotationPx   = MathUtils.clampUnit(rotation);
    }
    // bit 1 keeps the current expansion, bit 2 keeps the current rotation
    public static AnimationDrawingState copy(AnimationDrawingState state, float expansion, float rotation, int mask)
    {
        // mask 3 keeps both old values, mask 0 takes both new ones, and mask 1 keeps the old
        // expansion with the new rotation.
        float newExpansion = (mask & 1) != 0 ? state.archesExpansionProgress : expansion;
        float newRotation = (mask & 2) != 0 ? state.rotationProgress : rotation;
        // A null state throws here even when mask is 0.
        state.getClass();
        return new AnimationDrawingState(newExpansion, newRotation);
    }
    /**
     * Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f differ; this
     * matches Float.hashCode.
     */
    public final boolean equals(Object o) { return this==o||o instanceof AnimationDrawingState&&(Float.valueOf(archesExpansionProgress).equals(Float.valueOf(((AnimationDrawingState)o).archesExpansionProgress)))&&(Float.valueOf(rotationProgress).equals(Float.valueOf(((AnimationDrawingState)o).rotationProgress))); }       public final int hashCode()      { return (Float.hashCode(archesExpansionProgress)*31)+Float.hashCode(rotationProgress); }
    public final String toString()
    {
        return "AnimationDrawingState(" +
                "archesExpansionProgress=" + archesExpansionProgress + "," +
                " rotationProgress=" + rotationProgress
        +")";
    }
}
