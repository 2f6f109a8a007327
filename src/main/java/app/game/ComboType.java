/*
 * Six combo kinds, each named as one special effect on another, with a short label and a resource
 * key formed as word_ plus that label.
 */
package app.game;

public enum ComboType {
    MULTI_ON_STRIDE("amazing", "word_amazing"),
    WRAPPED_ON_STRIDE("sweet", "word_sweet"),
    STRIDE_ON_WRAPPED("incredible", "word_incredible"),
    MULTI_ON_WRAPPED("exciting", "word_exciting"),
    STRIDE_ON_MULTI("cool", "word_cool"),
    WRAPPED_ON_MULTI("verygood", "word_verygood");

    public final String label;
    public final String resourceKey;

    ComboType(final String label, final String resourceKey) {
        this.label = label;
        this.resourceKey = resourceKey;
    }
}
