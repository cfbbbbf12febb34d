/*
 * Small string helpers: concatenation of arbitrary objects, plus tests for empty and blank text.
 */
package com.allavan.system.utility;

/**
 * 字符串工具。
 */
public class StringUtil {

    private StringUtil() {
    }

    public static String concat(Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            // StringBuilder.append(Object) writes a null part as the text "null".
            text.append(part);
        }
        return text.toString();
    }

    /**
     * null或空串。
     */
    public static boolean isNull(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotNull(String value) {
        return !isNull(value);
    }

    /**
     * Same test as isNotNull: true for any string of at least one character, even one made only of
     * spaces.
     */
    public static boolean isNotEmpty(String value) {
        return !isNull(value);
    }

    /**
     * null或只含空白字符。
     */
    public static boolean isNullOrBlank(String value) {
        // trim strips characters up to U+0020, so both "  " and "\t" count as blank.
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNotNullAndBlank(String value) {
        return !isNullOrBlank(value);
    }
}
