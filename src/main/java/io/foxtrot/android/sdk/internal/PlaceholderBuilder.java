/*
 * Builds comma-separated SQL bind markers: 3 gives "?,?,?", while 1, zero or negative lengths
 * yield a single "?".
 */
package io.foxtrot.android.sdk.internal;

public class PlaceholderBuilder {

    public static String placeholders(int length) {
        if (length <= 1) {
            return "?";
        }
        StringBuilder stringBuilder = new StringBuilder(length * 2 - 1);
        stringBuilder.append("?");
        for (int i = 0; i < length - 1; i++) {
            stringBuilder.append(",?");
        }
        return stringBuilder.toString();
    }

}
