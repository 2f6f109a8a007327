package app.ui;

/** The broadcaster's effect choices. */
public final class EffectSettings {
}
