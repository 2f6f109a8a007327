// Stand-in for Kotlin's CollectionsKt under its R8-renamed name (R1.p_2): hands on to kotlin.collections.
package R1;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class p_2 {
    private p_2() {
    }

    /**
     * joinToString with defaults: bit 1 of mask leaves out the prefix, bit 2 the postfix, bit 0 makes the
     * separator ", ", bit 5 drops the transform.
     */
    public static String V0(Iterable<?> items, CharSequence separator, CharSequence prefix, CharSequence postfix,
                            Function1 transform, int mask) {
        if ((mask & 1) != 0) separator = ", ";
        if ((mask & 2) != 0) prefix = "";
        if ((mask & 4) != 0) postfix = "";
        if ((mask & 32) != 0) transform = null;
        return CollectionsKt.joinToString(items, separator, prefix, postfix, -1, "...", transform);
    }
}
