/*
 * Null-tolerant string checks: whitespace-only counts as empty, and containment with a null
 * argument is false.
 */
package br.com.dalrevo.b2news.util;

public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean existInString(String value, String part) {
        return value != null && part != null && value.contains(part);
    }
}
