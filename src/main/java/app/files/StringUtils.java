package app.files;

/**
 * Small string checks and conversions.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isAnyEmpty(String[] texts) {
        for (String text : texts) {
            if (isNullOrEmpty(text)) return true;
        }
        return false;
    }

    public static String repeat(String text, int count) {
        return text.repeat(Math.max(0, count));
    }

    public static long toLong(String text, long defaultValue) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }
}
