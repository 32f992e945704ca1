/*
 * Thin wrappers over commons-lang3, so callers use one class and all share the same null handling.
 */
package app.files;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Small string checks and conversions, on those of commons-lang3.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return org.apache.commons.lang3.StringUtils.isEmpty(text);
    }

    /**
     * Uses isBlank, so null, "" and "  " all count as empty. isEmpty above treats "  " as not
     * empty.
     */
    public static boolean isNullOrEmpty(String text) {
        return org.apache.commons.lang3.StringUtils.isBlank(text);
    }

    public static boolean isAnyEmpty(String[] texts) {
        return org.apache.commons.lang3.StringUtils.isAnyBlank(texts);
    }

    public static String repeat(String text, int count) {
        return org.apache.commons.lang3.StringUtils.repeat(text, count);
    }

    public static long toLong(String text, long defaultValue) {
        // Returns defaultValue for null or unparsable text: "42" gives 42, while "4x" and "" give
        // the default.
        return NumberUtils.toLong(text, defaultValue);
    }
}
