// Stand-in for Kotlin's ResultKt under its R8-renamed name (a.b).
package a;

import Q1.h_2;

public final class b {
    private b() {
    }

    /** createFailure: a failed result (Q1.h_2) holding the throwable. */
    public static Object p(Throwable exception) {
        return new h_2(exception);
    }
}
