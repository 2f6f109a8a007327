/*
 * Gson exclusion rule that drops every field annotated with JsonExpand and never skips a whole
 * class; LocationHelper passes it to Reservoir's Gson.
 */
package app.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import com.mobile.eris.model.JsonExpand;

public final class SkipAnnotatedFieldsStrategy
implements ExclusionStrategy {
    @Override
    public final boolean shouldSkipClass(Class clazz) {
        return false;
    }

    @Override
    public final boolean shouldSkipField(FieldAttributes fieldAttributes) {
        return fieldAttributes.getAnnotation(JsonExpand.class) != null;
    }
}
