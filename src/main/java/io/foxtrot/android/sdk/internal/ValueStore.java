/*
 * Holds a single string value with get and set, and can record a failure through setError.
 */
package io.foxtrot.android.sdk.internal;

public interface ValueStore
{
    String get();

    void set(final String value);

    void setError(final Throwable ex);
}
