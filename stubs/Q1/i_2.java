// Stand-in for Kotlin's Result companion functions under their R8-renamed name (Q1.i_2).
package Q1;

public final class i_2 {
    private i_2() {
    }

    /** exceptionOrNull: the throwable of a failed result (Q1.h_2), else null. */
    public static Throwable a(Object result) {
        return result instanceof h_2 ? ((h_2) result).a : null;
    }
}
