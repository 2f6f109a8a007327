/*
 * Extends SecurityUtilsKt without adding any members of its own.
 */
package app.support;

import app.security.SecurityUtilsKt;

public final class SupportUtils extends SecurityUtilsKt {
}
