// Stand-in for Kotlin's Unit under its R8-renamed name (Q1.l_2): hands on to kotlin.Unit.
package Q1;

import kotlin.Unit;

public final class l_2 {
    /** Unit.INSTANCE */
    public static final Unit a = Unit.INSTANCE;

    private l_2() {
    }
}
