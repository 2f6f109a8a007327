package functions;

import kotlin.Function;

/**
 * Function type with one untyped parameter, returning an untyped Object result.
 */
public interface OneArgFunction extends Function {
    Object invoke(Object arg1);
}
