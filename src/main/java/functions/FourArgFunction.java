/*
 * Kotlin function type whose invoke takes four untyped arguments and returns Object.
 */
package functions;

import kotlin.Function;

public interface FourArgFunction extends Function {
    Object invoke(Object arg1, Object arg2, Object arg3, Object arg4);
}
