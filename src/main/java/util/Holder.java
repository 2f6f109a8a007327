/*
 * Stateless singleton whose one shared instance is INSTANCE.
 */
package util;

public final class Holder {
    public static final Holder INSTANCE = new Holder();
}
