// Stand-in for a Kotlin stdlib internal (R8-moved) that util3.AppUtils.addSuppressedCompat reads:
// Throwable.addSuppressed found by reflection (null where there is none).
package compat.reflect;

import java.lang.reflect.Method;

public final class ThrowableReflection {
    public static final Method addSuppressedMethod = find();

    private ThrowableReflection() {
    }

    private static Method find() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
