/*
 * Kotlin function type whose invoke takes no arguments and returns Object.
 */
package functions;

import kotlin.Function;

public interface NoArgFunction extends Function {
    Object invoke();
}
