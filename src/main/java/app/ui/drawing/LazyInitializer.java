package app.ui.drawing;

import kotlin.jvm.functions.Function0;

/**
 * A lazy value's initializer whose value depends on kind. Kind 2 is the fingerprinter of a
 * MultiPurposeHandler of type 8: its ContextHolder, made ready on first use.
 */
public final class LazyInitializer implements Function0<Object> {
    public final Object owner;
    public final int kind;

    public LazyInitializer(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 2:
                return ((app.broadcast.game.MultiPurposeHandler) this.owner).payload;
            default:
                return null;
        }
    }
}
