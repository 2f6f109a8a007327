package functions;

/**
 * Function type with one untyped parameter, returning an untyped Object result.
 */
public interface OneArgFunction extends f2.l_2<Object, Object> {
    Object invoke(Object arg1);
}
