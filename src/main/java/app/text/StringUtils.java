/*
 * copyNonEmpty returns a new string equal to value, or an empty one for null or empty input, built
 * in a StringBuilder.
 */
package app.text;

import android.text.TextUtils;

import java.util.regex.Pattern;

public abstract class StringUtils {
    public static final int DEFAULT_FLAG = 0;
    private static final Pattern NORMALIZE_PATTERN = Pattern.compile("[0-9]*[a-z|A-Z]*[\u4e00-\u9fa5]*");

    public static String copyNonEmpty(String value) {
        StringBuilder sb = new StringBuilder(512);
        if (!TextUtils.isEmpty(value)) {
            sb.append(value);
        }
        return sb.toString();
    }
}
