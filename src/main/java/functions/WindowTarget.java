/*
 * Adds no members to kotlin.Function; it serves only as a type.
 */
package functions;

import kotlin.Function;

public interface WindowTarget extends Function {
}
