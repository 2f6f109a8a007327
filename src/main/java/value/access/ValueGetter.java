/*
 * Getter in the style of a property delegate, returning a value for a receiver and a KProperty.
 */
package value.access;

import kotlin.reflect.KProperty;

public interface ValueGetter {
    Object getValue(Object obj, KProperty property);
}
