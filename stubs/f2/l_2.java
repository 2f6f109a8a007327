// Stand-in for Kotlin's Function1 under its R8-renamed name (f2.l_2): a kotlin Function1.
package f2;

import kotlin.jvm.functions.Function1;

public interface l_2<P, R> extends Function1<P, R> {
}
