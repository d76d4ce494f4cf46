/*
 * Immutable pair of strings, readable both through public final fields and through getters; nulls
 * are stored as given.
 */
package io.foxtrot.android.sdk.internal;

public class StringPair {

    public final String key;
    public final String value;

    private StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static StringPair of(String key, String value) {
        return new StringPair(key, value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
