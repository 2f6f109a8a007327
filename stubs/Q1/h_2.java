// Stand-in for Kotlin's Result.Failure under its R8-renamed name (Q1.h_2): a failed result holding its throwable.
package Q1;

public final class h_2 {
    /** The throwable the result failed with. */
    public final Throwable a;

    public h_2(Throwable exception) {
        this.a = exception;
    }

    @Override
    public String toString() {
        return "Failure(" + a + ")";
    }
}
