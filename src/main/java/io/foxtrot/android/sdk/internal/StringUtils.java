/*
 * String helpers. format always uses Locale.US, so digits and decimal separators do not change
 * with the device locale. isNullOrBlank is true for null, "" and "   ". nullToString gives the
 * text "null" for a null value and returns other objects unchanged.
 */
package io.foxtrot.android.sdk.internal;

import io.foxtrot.deps.google.guava.base.Strings;

import java.util.Locale;

public final class StringUtils {

    public static String format(String template, Object... args) {
        return String.format(Locale.US, template, args);
    }

    public static boolean isNullOrBlank(String string) {
        if (string == null) {
            return true;
        }
        return Strings.isNullOrEmpty(string.trim());
    }

    public static String nullToEmpty(String string) {
        return Strings.nullToEmpty(string);
    }

    public static Object nullToString(Object o) {
        return o == null ? "null" : o;
    }
}
