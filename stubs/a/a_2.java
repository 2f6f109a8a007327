// Stand-in for Kotlin stdlib top-level functions under their R8-renamed name (a.a_2): hands on to kotlin.*.
package a;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class a_2 {
    private a_2() {
    }

    /** lazy(initializer): a synchronized lazy value. */
    public static <T> Lazy<T> B(Function0<? extends T> initializer) {
        return LazyKt.lazy(initializer);
    }

    /** Reports a throwable that a failed result held: its stack trace goes to the log. */
    public static void g(Throwable error) {
        error.printStackTrace();
    }
}
